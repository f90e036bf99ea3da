package hi.hhcoco15914.com.lanmaomarket;

import market.MarketServer;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the market server stand-in once for the whole test run, at the port that the pom's proxy
 * setting points the app's server addresses at.
 */
public class MarketStandIn extends RunListener {
    private MarketServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        server = MarketServer.start(Integer.getInteger("http.proxyPort"));
    }

    @Override
    public void testRunFinished(Result result) {
        server.stop();
    }
}
