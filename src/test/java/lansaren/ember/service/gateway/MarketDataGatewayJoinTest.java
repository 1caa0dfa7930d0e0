package lansaren.ember.service.gateway;

import lansaren.ember.service.EmberServiceProxy;
import lansaren.ember.service.FixClient;
import lansaren.ember.service.ProgramFixture;
import lansaren.ember.service.engine.EmberEngineBuilder;
import lansaren.qsrv.hf.tickdb.pub.TickDBFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import quickfix.Message;
import quickfix.field.MDEntryType;
import quickfix.field.MDReqID;
import quickfix.field.MDUpdateType;
import quickfix.field.MarketDepth;
import quickfix.field.SecurityReqID;
import quickfix.field.SecurityRequestType;
import quickfix.field.SubscriptionRequestType;
import quickfix.field.Symbol;
import quickfix.fix44.MarketDataRequest;
import quickfix.fix44.SecurityDefinitionRequest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program with three market data gateways over a stream of its own, one per output format (clients DCLIENT1-3 on
 * ports 17401-17403), one fed by a topic (DCLIENT4 on 17404) and one that resets stale books (DCLIENT5 on 17405),
 * QuickFIX/J as the client.
 */
class MarketDataGatewayJoinTest {

    private static final String BOOKS = """
            {"$type":"PackageHeader","symbol":"ESH7","instrumentType":"FUTURE","packageType":"VENDOR_SNAPSHOT","entries":[\
            {"$type":"L2EntryNew","exchangeId":"XCME","level":0,"side":"BID","price":6850.25,"size":10},\
            {"$type":"L2EntryNew","exchangeId":"XCME","level":1,"side":"BID","price":6850.00,"size":20},\
            {"$type":"L2EntryNew","exchangeId":"XCME","level":0,"side":"ASK","price":6850.50,"size":12},\
            {"$type":"L3EntryNew","exchangeId":"XCME","quoteId":"B1","side":"BID","price":6850.25,"size":10},\
            {"$type":"L3EntryNew","exchangeId":"XCME","quoteId":"B2","side":"BID","price":6850.00,"size":20},\
            {"$type":"L3EntryNew","exchangeId":"XCME","quoteId":"A1","side":"ASK","price":6850.50,"size":12}]}
            {"$type":"PackageHeader","symbol":"ESM7","instrumentType":"FUTURE","packageType":"VENDOR_SNAPSHOT","entries":[\
            {"$type":"L2EntryNew","exchangeId":"XCME","level":0,"side":"BID","price":6905.00,"size":8},\
            {"$type":"L2EntryNew","exchangeId":"XCME","level":1,"side":"BID","price":6904.75,"size":15},\
            {"$type":"L2EntryNew","exchangeId":"CBOT","level":0,"side":"BID","price":6905.00,"size":3},\
            {"$type":"L2EntryNew","exchangeId":"XCME","level":0,"side":"ASK","price":6905.25,"size":9}]}
            """;

    private static final String ESH7_BOOK = BOOKS.lines().findFirst().get() + "\n";
    private static final String NO_DATA = "|58=Market data is unavailable. Try later.|";

    /** Per format: its client, the symbol, the first book, a book change appended to the stream and the book after it. */
    enum Format {
        LEVEL_2("DCLIENT1", "ESH7", "268=3|269=0|270=6850.25|271=10|290=1|269=0|270=6850|271=20|290=2|269=1|270=6850.5|271=12|290=1|",
                "{\"$type\":\"L2EntryUpdate\",\"exchangeId\":\"XCME\",\"level\":0,\"side\":\"BID\",\"price\":6850.25,\"size\":30,\"action\":\"UPDATE\"}",
                "268=3|269=0|270=6850.25|271=30|290=1|269=0|270=6850|271=20|290=2|"),
        LEVEL_2_PER_EXCHANGE("DCLIENT2", "ESM7", "268=3|269=0|270=6905|271=8|290=1|282=XCME|269=0|270=6905|271=3|290=2|282=CBOT|269=1|270=6905.25|271=9|290=1|282=XCME|",
                "{\"$type\":\"L2EntryUpdate\",\"exchangeId\":\"CBOT\",\"level\":0,\"side\":\"BID\",\"price\":6905.00,\"size\":6,\"action\":\"UPDATE\"}",
                "268=3|269=0|270=6905|271=8|290=1|282=XCME|269=0|270=6905|271=6|290=2|282=CBOT|"),
        LEVEL_3("DCLIENT3", "ESH7", "268=3|269=0|270=6850.25|271=10|278=B1|290=1|269=0|270=6850|271=20|278=B2|290=2|269=1|270=6850.5|271=12|278=A1|290=1|",
                "{\"$type\":\"L3EntryNew\",\"exchangeId\":\"XCME\",\"quoteId\":\"A2\",\"side\":\"ASK\",\"price\":6850.75,\"size\":7}",
                "269=1|270=6850.5|271=12|278=A1|290=1|269=1|270=6850.75|271=7|278=A2|290=2|");

        final String client, symbol, book, change, changedBook;

        Format(String client, String symbol, String book, String change, String changedBook) {
            this.client = client;
            this.symbol = symbol;
            this.book = book;
            this.change = change;
            this.changedBook = changedBook;
        }
    }

    @TempDir
    static Path work;

    private static Path stream;
    private static Path topic;
    private static EmberServiceProxy ember;
    private static FixClient client;

    @BeforeAll
    static void start() throws Exception {
        Path data = ProgramFixture.tickDatabase(work.resolve("data"), "securities");
        stream = Files.writeString(data.resolve("marketdata.jsonl"), BOOKS);
        topic = Files.writeString(data.resolve("feed.jsonl"), "");
        Files.writeString(data.resolve("stale.jsonl"), ESH7_BOOK);
        Properties settings = ProgramFixture.settings(work.resolve("engine"));
        settings.setProperty("timebase.enabled", "true");
        settings.setProperty("clientdb.test.clientCount", "1");
        settings.setProperty("clientdb.test.marketDataBasePort", "17401");
        settings.setProperty("gateway.marketdata", "MDL2,MDL2X,MDL3,MDTOPIC,MDSTALE");
        for (String gateway : new String[] {"MDL2", "MDL2X", "MDL3"}) {
            settings.setProperty("gateway." + gateway + ".host", "127.0.0.1");
            settings.setProperty("gateway." + gateway + ".streams", "marketdata");
            settings.setProperty("gateway." + gateway + ".symbols", "ESH7,ESM7");
            settings.setProperty("gateway." + gateway + ".warmUpDuration", "PT1H");
        }
        settings.setProperty("gateway.MDL2X.addExchangeId", "true");
        settings.setProperty("gateway.MDL3.inputFeedType", "LEVEL_3");
        settings.setProperty("gateway.MDL3.outputFeedType", "LEVEL_3");
        for (String gateway : new String[] {"MDTOPIC", "MDSTALE"}) {
            settings.setProperty("gateway." + gateway + ".host", "127.0.0.1");
            settings.setProperty("gateway." + gateway + ".symbols", "ESH7");
        }
        settings.setProperty("gateway.MDTOPIC.topic", "feed");
        settings.setProperty("gateway.MDSTALE.streams", "stale");
        settings.setProperty("gateway.MDSTALE.warmUpDuration", "PT1H");
        settings.setProperty("gateway.MDSTALE.staleMarketDataTimeout", "PT0.5S");
        settings.setProperty("gateway.MDSTALE.minCursorResetOnErrorInterval", "PT1S");
        ember = new EmberEngineBuilder(settings).build();
        ember.open();
        client = new FixClient(Map.of("DCLIENT1", 17401, "DCLIENT2", 17402, "DCLIENT3", 17403, "DCLIENT4", 17404, "DCLIENT5", 17405));
        client.awaitLogon("DCLIENT1", "DCLIENT2", "DCLIENT3", "DCLIENT4", "DCLIENT5");
    }

    @AfterAll
    static void stop() {
        if (client != null)
            client.close();
        if (ember != null)
            ember.close();
        System.clearProperty(TickDBFactory.HOME_PROPERTY);
    }

    @ParameterizedTest
    @EnumSource(Format.class)
    void subscribersGetBooksTradesAndTheSymbols(Format format) throws Exception {
        client.send(format.client, request(format.name(), 0, format.symbol, '0', '1', '2'));
        await(format.client, "35=W|", "|262=" + format.name() + "|55=" + format.symbol + "|167=FUT|", format.book);

        append("INCREMENTAL_UPDATE", format.symbol, format.change);
        await(format.client, "35=W|", "|262=" + format.name() + "|", format.changedBook);
        append("INCREMENTAL_UPDATE", format.symbol, "{\"$type\":\"TradeEntry\",\"exchangeId\":\"XCME\",\"price\":6851.00,\"size\":4,\"side\":\"BUY\"}");
        await(format.client, "35=W|", "|262=" + format.name() + "|55=" + format.symbol + "|167=FUT|268=1|269=2|270=6851|271=4|5797=1|");

        client.send(format.client, new SecurityDefinitionRequest(new SecurityReqID("S1"), new SecurityRequestType(3)));
        await(format.client, "35=d|", "|320=S1|", "|323=4|", "|146=2|55=ESH7|55=ESM7|");
        client.send(format.client, request("DEEP", 5, format.symbol, '0', '1'));
        await(format.client, "35=Y|", "|262=DEEP|281=5|58=Unsupported MarketDepth|");
    }

    /** Fed by a topic: subscriptions are refused until a book is published on it, then it is served. */
    @Test
    void topicFeedServesWhatIsPublishedOnIt() throws Exception {
        client.send("DCLIENT4", request("EARLY", 0, "ESH7", '0', '1'));
        await("DCLIENT4", "35=Y|", "|262=EARLY|", NO_DATA);
        Files.writeString(topic, ESH7_BOOK, StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        String book = subscribe("DCLIENT4");
        assertTrue(book.contains(Format.LEVEL_2.book), book);
    }

    /** No update within staleMarketDataTimeout: the books are dropped and the stream read again, so the book comes again. */
    @Test
    void staleBooksAreDroppedAndReadAgain() throws Exception {
        String book = subscribe("DCLIENT5");
        assertTrue(book.contains(Format.LEVEL_2.book), book);
        await("DCLIENT5", "35=W|", "|55=ESH7|", Format.LEVEL_2.book);
    }

    /** Subscribes to the bids and offers of ESH7, again while refused for want of data; the first book. */
    private static String subscribe(String compId) throws Exception {
        for (int i = 0; ; i++) {
            client.send(compId, request(compId + i, 0, "ESH7", '0', '1'));
            String reply = await(compId, "|262=" + compId + i + "|");
            if (reply.contains("35=W|"))
                return reply;
            assertTrue(i < 100 && reply.contains(NO_DATA), reply);
            Thread.sleep(50);
        }
    }

    private static void append(String packageType, String symbol, String entry) throws Exception {
        Files.writeString(stream, "{\"$type\":\"PackageHeader\",\"symbol\":\"" + symbol + "\",\"instrumentType\":\"FUTURE\",\"packageType\":\"" +
                packageType + "\",\"entries\":[" + entry + "]}\n", StandardCharsets.UTF_8, StandardOpenOption.APPEND);
    }

    /** A subscription to snapshots and updates of the symbol with the entry types. */
    private static MarketDataRequest request(String id, int depth, String symbol, char... entryTypes) {
        MarketDataRequest request = new MarketDataRequest(new MDReqID(id), new SubscriptionRequestType('1'), new MarketDepth(depth));
        request.set(new MDUpdateType(0));
        for (char entryType : entryTypes) {
            MarketDataRequest.NoMDEntryTypes group = new MarketDataRequest.NoMDEntryTypes();
            group.set(new MDEntryType(entryType));
            request.addGroup(group);
        }
        MarketDataRequest.NoRelatedSym related = new MarketDataRequest.NoRelatedSym();
        related.set(new Symbol(symbol));
        request.addGroup(related);
        return request;
    }

    /** The next message (with '|' for SOH) of the client that contains all the parts; others are passed over. */
    private static String await(String compId, String... parts) throws Exception {
        return raw(client.await(compId, m -> Stream.of(parts).allMatch(raw(m)::contains)));
    }

    private static String raw(Message message) {
        return message.toRawString().replace('\u0001', '|');
    }
}
