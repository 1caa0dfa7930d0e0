package lansaren.ember.service;

import lansaren.ember.service.engine.EmberEngineBuilder;
import lansaren.qsrv.hf.tickdb.pub.TickDBFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/** The program's shipped settings for tests, and copies of its shipped tick database. */
public final class ProgramFixture {

    private ProgramFixture() {
    }

    /**
     * The shipped settings (ember.properties) with the engine in the work folder and every network or optional service
     * off: tick database, buses, standalone gateway, FIX gateways, drop copies, algorithms. A test switches on what it uses;
     * a service added to ember.properties is switched off here.
     */
    public static Properties settings(Path workFolder) throws IOException {
        Properties settings = EmberEngineBuilder.loadSettings(null);
        settings.setProperty("engine.workFolder", workFolder.toString());
        for (String key : new String[] {"timebase.enabled", "bus.aeron.enabled", "bus.ebit.enabled"})
            settings.setProperty(key, "false");
        for (String key : new String[] {"bus.standaloneGateway.name", "gateway.trade", "gateway.echo", "gateway.marketdata", "dropcopy",
                "algorithm.names"})
            settings.setProperty(key, "");
        return settings;
    }

    /** Copies the streams of the shipped tick database into the folder and makes it the data folder (-Dtimebase.home). */
    public static Path tickDatabase(Path folder, String... streams) throws IOException {
        Files.createDirectories(folder);
        for (String stream : streams)
            Files.copy(Path.of("src/main/resources/timebase", stream + ".jsonl"), folder.resolve(stream + ".jsonl"));
        System.setProperty(TickDBFactory.HOME_PROPERTY, folder.toString());
        return folder;
    }
}
