/*
 * Checks that WebserviceCaller rejects a ticket the server does not know by throwing
 * TicketIsNotValidException, against a StandInServer that is started before each test and stopped
 * after it.
 */
package leo.utils.webservice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * WebserviceCaller through the ksoap2 replacement against the web-service stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class WebserviceCallerTest {

    private StandInServer standIn;
    private WebserviceCaller caller;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInServer(0);
        standIn.start();
        // The URL is built after start, so it carries the port that getPort reports at that point.
        caller = new WebserviceCaller("http://127.0.0.1:" + standIn.getPort() + StandInServer.PATH + "?WSDL",
                "http://tempuri.org/", "http://tempuri.org/", true);
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so each server is stopped before the next
        // setUp starts another.
        standIn.stop();
    }

    @Test(expected = WebserviceCaller.TicketIsNotValidException.class)
    public void unknownTicketFails() throws Exception {
        caller.getResponse("no-such-ticket", 1000L);
    }
}
