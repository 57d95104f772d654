/*
 * Checks the app's JSON parsers, list adapters and network client against a local backend that
 * setUp starts and tearDown stops for each test. The parser tests feed hand-written JSON and pin
 * down defaults, type coercion and where parsing stops on a malformed entry. The adapter test runs
 * the same parsed models through the real adapters and checks the text each row shows. The client
 * test posts forms through ApiClient, redirecting requests with the fenbenix.server system
 * property, and waits on the main looper for the reply.
 */
package app.net;

import static in.fenbenix.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.adapters.DutyHistoryAdapter;
import app.adapters.NotificationAdapter;
import app.adapters.UpcomingAdapter;
import app.driver.fragments.NotificationActionHandler;
import app.driver.utils.LocationUtils;
import app.journey.model.BookingHistoryItem;
import app.journey.model.CodeLabel;
import app.journey.model.DutyInfo;
import app.journey.model.JourneyDetails;
import app.journey.model.JourneyInfo;
import app.journey.model.NotificationItem;
import app.net.response.ResponseListener;
import backend.DriverBackend;
import in.fenbenix.R;
import in.fenbenix.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    /**
     * Base address the requests are written against; with fenbenix.server set, ApiClient sends
     * them to that server instead.
     */
    static final String API = "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/";
    DriverBackend server;
    Context ctx;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // Wrapped in the app theme so that adapter layouts that use theme attributes can be
        // inflated.
        ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that a later test does not send requests to the stopped server.
        System.clearProperty("fenbenix.server");
    }

    /**
     * Lets JSON be written with single quotes inside Java strings, so {'a':1} becomes {"a":1}; any
     * apostrophe inside a value would be changed too.
     */
    static String j(String s) {
        return s.replace('\'', '"');
    }

    /**
     * The view with this id must be a TextView, or the cast throws.
     */
    static String text(RecyclerView.ViewHolder vh, int id) {
        return ((TextView) vh.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Creates the holder under a throwaway FrameLayout parent with view type 0, then binds it to
     * one position, as RecyclerView would.
     */
    static RecyclerView.ViewHolder bind(RecyclerView.Adapter<RecyclerView.ViewHolder> a, Context c, int pos) {
        RecyclerView.ViewHolder vh = a.onCreateViewHolder(new FrameLayout(c), 0);
        a.onBindViewHolder(vh, pos);
        return vh;
    }

    @Test
    public void parsersFillDefaultsAndKeepEntriesBeforeAMalformedOne() {
        // The third record has a non-boolean IsVip, so only the two records before it come back,
        // and the well-formed 'Late' after it is lost as well.
        ArrayList<NotificationItem> offers = RideJsonParser.parseDutyRecords(j("[{'GuestName':'Asha','IsVip':true},"
                + "{'GuestName':null,'BKrefno':'B2'},{'GuestName':'X','IsVip':'maybe'},{'GuestName':'Late'}]"));
        assertEquals(2, offers.size());
        assertEquals("Asha", offers.get(0).guestName);
        assertTrue(offers.get(0).isVip);
        // Missing or null string fields come back as "" in duty records, not null.
        assertEquals("", offers.get(0).destination);
        assertEquals("", offers.get(1).guestName);
        assertEquals("B2", offers.get(1).bkRefNo);
        assertFalse(offers.get(1).isVip);

        assertTrue(RideJsonParser.parseUpcomingBookings("{}").isEmpty());
        // With no Car_App_Bk_Ongoing object the name stays null, while an object that lacks the
        // name gives "".
        assertEquals(null, RideJsonParser.parseOngoingBooking("{}").guestName);
        DutyInfo ongoing = RideJsonParser.parseOngoingBooking(j("{'Car_App_Bk_Ongoing':{'IsFrgile':true,'IsFragile':false}}"));
        assertEquals("", ongoing.guestName);
        // The 'IsFrgile' value wins over 'IsFragile' here.
        assertTrue(ongoing.isFragile);

        List<BookingHistoryItem> history = RideJsonParser.parseBookingHistory(j("{'Car_App_Bk_Dhistory':["
                + "{'BookingRefNO':'H1','TotalHRS':12.75},{'BookingRefNO':'H2','TotalKM':'far'},{'BookingRefNO':'H3'}]}"));
        // H2's TotalKM is not a number, so only H1 is kept.
        assertEquals(1, history.size());
        // TotalHRS 12.75 is truncated to 12.
        assertEquals(12, history.get(0).totalHrs);
        // Unlike duty records, history leaves absent strings null.
        assertEquals(null, history.get(0).paxName);

        JourneyDetails journey = RideJsonParser.parseStartJourneyDetails(j("{'oStartJourneyDetails':{'BKrefno':'BK9',"
                + "'ISVIP':true,'IsVip':false,'IsFragile':true,'ReportingLattitude':null}}"));
        assertEquals("BK9", journey.bkRefNo);
        assertEquals("", journey.paxContact);
        // A null latitude becomes 0.0.
        assertEquals(0.0, journey.reportingLatitude, 0);
        // 'ISVIP' wins over 'IsVip'.
        assertTrue(journey.isVip);
        assertTrue(journey.isFragile);
        assertFalse(journey.isOpeningImagesUpload);

        // An entry without Instructions is skipped, but the bare 7 ends the list, so 'd' after it
        // is dropped.
        assertEquals(Arrays.asList("a", "c"), RideJsonParser.parseCorporateInstructions(j(
                "{'lstCorporateInstruction':[{'Instructions':'a'},{'Other':'b'},{'Instructions':'c'},7,{'Instructions':'d'}]}")));

        CodeLabel driver = RideJsonParser.parseDriverResponse(j("{'Mobile':'98','DriverID':'abc'}"));
        assertEquals("98", driver.mobileNo);
        // A non-numeric DriverID gives 0 without losing the mobile number.
        assertEquals(0, driver.driverId);
        // Empty input leaves every field at its Java default.
        assertEquals(null, RideJsonParser.parseDriverResponse("").mobileNo);
        assertEquals(7, RideJsonParser.parseDriverResponse(j("{'DriverID':7}")).driverId);

        assertEquals("", RideJsonParser.parseErrorMessage(null));
        assertEquals("", RideJsonParser.parseErrorMessage("not json"));
        // A present but null error_description gives "" and does not fall back to Message.
        assertEquals("", RideJsonParser.parseErrorMessage(j("{'error_description':null,'Message':'x'}")));
        assertEquals("d", RideJsonParser.parseErrorMessage(j("{'error_description':'d','Message':'x'}")));
        assertEquals("m", RideJsonParser.parseErrorMessage(j("{'Message':'m'}")));
    }

    @Test
    public void adaptersShowWhatTheParsersFilled() {
        String offer = "{'GuestName':'Asha','CorporateName':'Acme','DutyPackage':'8H','PaxContact':'99',"
                + "'ReportingDatetime':'2026-12-20T09:30:00','ReportingAddress':'Gate 1','Destination':'Airport',"
                + "'SplInstruction':'Call first','BKrefno':'BK7','BookedCategory':'Sedan','IsVip':true,'IsFrgile':true}";
        RecyclerView.ViewHolder up = bind(new UpcomingAdapter(ctx,
                RideJsonParser.parseUpcomingBookings(j("{'Car_App_Bk_Upcoming':[" + offer + "]}"))), ctx, 0);
        assertEquals(": Asha", text(up, R.id.tv_guest_name));
        // The upcoming list reformats the ISO reporting time into day, short month, year and time,
        // while the notification list below shows the raw string.
        assertEquals(": 20 Dec 2026 09:30:00", text(up, R.id.tv_reporting));
        assertEquals(": Airport", text(up, R.id.tv_destination_add));
        assertEquals(": Call first", text(up, R.id.tv_instructions));
        assertEquals(": BK7", text(up, R.id.tv_booking_ref));
        // The misspelled IsFrgile flag is what makes the fragile icon visible.
        assertEquals(View.VISIBLE, ((UpcomingAdapter.UpcomingViewHolder) up).fragileIcon.getVisibility());

        List<String> answers = new ArrayList<>();
        // Records each button press as "position:accept" in click order.
        NotificationActionHandler handler = (position, accept) -> answers.add(position + ":" + accept);
        NotificationAdapter na = new NotificationAdapter(ctx, RideJsonParser.parseDutyRecords(j("[" + offer + "]")), handler);
        RecyclerView.ViewHolder nv = bind(na, ctx, 0);
        assertEquals(": 2026-12-20T09:30:00", text(nv, R.id.tv_reporting));
        assertEquals(": Airport", text(nv, R.id.tv_destination_add));
        assertEquals(": Call first", text(nv, R.id.tv_instructions));
        assertEquals(": BK7", text(nv, R.id.tv_booking_ref));
        nv.itemView.findViewById(R.id.btnAccept).performClick();
        nv.itemView.findViewById(R.id.btnDecline).performClick();
        // Both buttons report the bound row's position: accept then decline gives 0:true, 0:false.
        assertEquals(Arrays.asList("0:true", "0:false"), answers);

        RecyclerView.ViewHolder hv = bind(new DutyHistoryAdapter(ctx, RideJsonParser.parseBookingHistory(j(
                "{'Car_App_Bk_Dhistory':[{'BookingRefNO':'BK5','date':'2026-12-05T10:00:00','TotalHRS':4,'TotalKM':40,"
                        + "'Revnue':900,'TollAmt':150,'ParkingAmt':60,'MiscAmt':5,'IsVip':false,'IsFrgile':true}]}"))), ctx, 0);
        assertEquals(" BK5", text(hv, R.id.tv_ref_no));
        assertEquals(" 05/Dec/2026", text(hv, R.id.tv_date));
        // Hours and kilometres share one view: TotalHRS 4 and TotalKM 40 show as " 4Hrs /40Kms".
        assertEquals(" 4Hrs /40Kms", text(hv, R.id.tv_hrs_kms));
        assertEquals(" ₹ 150", text(hv, R.id.tv_toll));
        assertEquals(" ₹ 60", text(hv, R.id.tv_parking));
        assertEquals(" ₹ 5", text(hv, R.id.tv_misc));
        // The invoice shows the 'Revnue' value.
        assertEquals(" ₹ 900", text(hv, R.id.tv_invoice));
    }

    @Test
    public void storedBacklogParsesBackWhole() throws Exception {
        List<JourneyInfo> backlog = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            JourneyInfo info = new JourneyInfo();
            info.mobileNo = "98765" + i;
            info.latitude = "28.61" + i;
            info.longitude = "77.2" + i;
            info.driverId = "10" + i;
            // Each entry gets distinct values, so a field swapped between entries would show in
            // the comparison.
            info.dateTime = "05/Dec/2026 10:0" + i + ":00 AM";
            info.battery = "8" + i;
            info.locationEnabled = i == 0;
            backlog.add(info);
        }
        String json = AppUtils.toJson(backlog);
        // toJson wraps the list under lst_Car_App_Bk_Trans_Polling, and the second entry's battery
        // "8"+1 is written as "81".
        assertEquals("81", new JSONObject(json).getJSONArray("lst_Car_App_Bk_Trans_Polling").getJSONObject(1).getString("Battery"));
        List<JourneyInfo> back = RideJsonParser.parsePollingTransactions(json);
        assertEquals(2, back.size());
        for (int i = 0; i < 2; i++) {
            JourneyInfo a = backlog.get(i), b = back.get(i);
            // Compares six fields of each entry in order, so a reordered or dropped entry fails.
            assertEquals(Arrays.asList(a.mobileNo, a.latitude, a.longitude, a.driverId, a.dateTime, a.locationEnabled),
                    Arrays.asList(b.mobileNo, b.latitude, b.longitude, b.driverId, b.dateTime, b.locationEnabled));
        }
        // Of these two entries, only one is expected back.
        assertEquals(1, RideJsonParser.parsePollingTransactions(j("{'lst_Car_App_Bk_Trans_Polling':[{'MD_ID':'1'},{'Status':1}]}")).size());
    }

    /**
     * Keeps whichever callback arrived; post stops waiting once either field is set.
     */
    static class Reply implements ResponseListener {
        String ok, err;

        public void onSuccess(String response) {
            ok = response;
        }

        public void onError(String error) {
            err = error;
        }
    }

    /**
     * Arguments are name, value pairs, so an odd count throws on the last key.
     */
    Reply post(String name, String... kv) {
        HashMap<String, String> params = new HashMap<>(), headers = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        headers.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        Reply r = new Reply();
        ApiClient.postForm(ctx, API + name, Request.Method.POST, params, headers, r);
        // Volley answers on its own thread and posts to the main looper, so the looper is run
        // until a callback fires, for at most 15 seconds.
        idleUntil(() -> r.ok != null || r.err != null);
        return r;
    }

    @Test
    public void apiClientReachesTheStandInAndReportsErrors() {
        // The error text the local backend returns for an unknown endpoint reaches onError
        // unchanged.
        assertEquals("Unknown endpoint NoSuchCall", post("NoSuchCall").err);

        // Nothing listens on port 1 on the loopback address, so every request from here on fails
        // to connect.
        System.setProperty("fenbenix.server", "http://127.0.0.1:1");
        Reply down = post("DriverLogin", "Mobile", "9876500002", "Password", "pass2");
        assertTrue(down.err, down.err.length() > 0);
        String[] date = new String[1];
        LocationUtils.fetchServerDatetime(ctx, d -> date[0] = d);
        idleUntil(() -> date[0] != null);
        // fetchServerDatetime reports "-1" when it cannot reach the server.
        assertEquals("-1", date[0]);

        System.clearProperty("fenbenix.server");
        // With the property cleared, serverUrl returns its input unchanged.
        assertEquals(API + "Logout", ApiClient.serverUrl(API + "Logout"));
    }
}
