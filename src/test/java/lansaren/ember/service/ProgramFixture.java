package lansaren.ember.service;

import lansaren.anvil.message.MutableShutdownResponse;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.service.engine.EmberEngineBuilder;
import lansaren.qsrv.hf.tickdb.pub.TickDBFactory;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.BiConsumer;

/** The program's shipped settings for tests, copies of its shipped tick database, and services that record what they get. */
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
        // These are booleans. The keys below take names, so they are cleared rather than set to
        // false.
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
        // A JVM-wide property. Callers clear it when done so later tests do not inherit it.
        System.setProperty(TickDBFactory.HOME_PROPERTY, folder.toString());
        return folder;
    }

    /**
     * A service of the type (a trade gateway, ...) named by the id that answers a shutdown request to the engine and hands
     * every other call with an argument to the recorder (method name, first argument).
     */
    public static <T> T recorder(Class<T> type, long id, EmberService engine, BiConsumer<String, Object> recorder) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getId":
                    return id;
                case "getName":
                case "toString":
                    // The name is the id decoded back to text.
                    return AlphanumericCodec.decode(id).toString();
                case "onShutdownRequest":
                    // Answers at once, on the calling thread, with this service's own id.
                    MutableShutdownResponse response = new MutableShutdownResponse();
                    response.setServiceId(id);
                    engine.onShutdownResponse(response);
                    return null;
                default:
                    // args is null for methods without arguments, so those are not recorded. A
                    // method returning a primitive, other than getId, would throw
                    // NullPointerException here.
                    if (args != null)
                        recorder.accept(method.getName(), args[0]);
                    return null;
            }
        }));
    }
}
