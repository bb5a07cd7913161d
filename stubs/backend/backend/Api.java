/*
 * The endpoints of the backend replacement (stubs/backend, not the real service), one small
 * handler each, keyed by host and path. It keeps in memory what the app sends (users, trips with
 * their members and per-member details, clubs and members, buddy links and requests, best routes,
 * coupons, coordinates, chat messages, GCM ids, uploaded pictures) and answers from that;
 * read-only content (tips, bike points, lube data, best routes' seed, service offer text, page
 * posts of graph.facebook.com, the token file of feed-assets.example, and the pictures these name,
 * each answered with the placeholder picture.png) comes from data.json, filtered by the request.
 * Success is 200; errors are 400 with {"error_message": "..."}; lists are bare arrays; dates go out as dd-MM-yyyy hh:mm:ss aa.
 * At each event the app's NotificationManager.handleNotification knows, a GCM message (the
 * "Message" extra: notification_type and notification_body) is queued for the registration ids
 * of the riders it concerns (updategcm); a chat message is kept there until SendAck, any other
 * until the device takes it (Backend.gcmMessages hands them to the device).
 * api.twitter.com gets a stand-in of Twitter's sign-in for the one account of stub.twitter.account.
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Every map below is read and changed under this object's monitor. Only handle and pushes are
 * reached from outside, and both are synchronized, so a device polling its GCM queue never sees a
 * handler's changes half done.
 */
class Api {

	/** The chat password every rider's account has (XMPPChatManager.PASSWORD). */
	private static final String CHAT_PASSWORD = "<XMPP_PASSWORD>";
	/**
	 * The domain under which registerChatAccount registers each rider's XMPP account.
	 */
	private static final String CHAT_DOMAIN = "chat.example";
	/** Trip fields that belong to one member's view, not to the trip. */
	private static final Set<String> MEMBER_FIELDS = Set.of("profile_id", "distance_travelled", "time_travelled",
			"status", "membership_status", "updatedAt", "_t");

	/** A handler answers one endpoint from a request body; it throws Failure for a 400. */
	interface Handler {
		/**
		 * Receives an empty object when the request had no body or a non-object body (handle
		 * substitutes it), so a missing field surfaces through need() as that handler's own 400
		 * message.
		 */
		JsonElement handle(JsonObject body) throws Failure;
	}

	/**
	 * Its message becomes the error_message of the 400 answer that handle builds.
	 */
	static class Failure extends Exception {
		Failure(String message) {
			super(message);
		}
	}

	/**
	 * Writes every JSON answer and builds the default badge objects in profileOf.
	 */
	private final Gson gson = new Gson();
	/**
	 * Handlers only read it: every row they hand out is first copied by strip, dated or deepCopy.
	 */
	private final JsonObject data;
	/**
	 * Keyed by host followed directly by path, so a request to host rideapp.example with path
	 * /api/user/getuser is looked up as "rideapp.example/api/user/getuser".
	 */
	private final Map<String, Handler> handlers = new HashMap<>();
	/**
	 * Supplies coupon codes and the Twitter request tokens, secrets, verifiers and access tokens.
	 */
	private final SecureRandom random = new SecureRandom();
	/**
	 * One counter serves trip, club, message, queued-push and picture ids, so each kind has gaps:
	 * a first trip is trip1, and a club created right after it is club2.
	 */
	private long sequence;

	/**
	 * profile id -> the stored profile as last merged; insertion order is the order searchUser
	 * lists them in.
	 */
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	/**
	 * trip id -> trip record with its _t stamp, in creation order, which is also the order of
	 * getusertrip and getclubtrip answers.
	 */
	private final Map<String, JsonObject> trips = new LinkedHashMap<>();
	/** trip id -> member profile id -> that member's detail (status, distance, time, _t). */
	private final Map<String, Map<String, JsonObject>> tripMembers = new HashMap<>();
	/**
	 * trip id -> profiles invited and not yet accepted, declined or joined.
	 */
	private final Map<String, Set<String>> tripInvites = new HashMap<>();
	private final Map<String, JsonObject> clubs = new LinkedHashMap<>();
	/** club id -> member profile id -> time of joining. */
	private final Map<String, Map<String, Long>> clubMembers = new HashMap<>();
	/**
	 * club id -> profiles invited and not yet joined; clubOf reads it to report
	 * invitation_pending.
	 */
	private final Map<String, Set<String>> clubInvites = new HashMap<>();
	/** profile id -> other profile id -> buddy_status as the first one sees it. */
	private final Map<String, Map<String, String>> buddies = new HashMap<>();
	/**
	 * Seeded from data.json in the constructor, already dated, and extended by addBestRoute.
	 */
	private final List<JsonObject> bestRoutes = new ArrayList<>();
	/**
	 * Kept in issue order; couponCoded returns the first coupon whose code matches.
	 */
	private final List<JsonObject> coupons = new ArrayList<>();
	/**
	 * profile id -> {latitude, longitude} as last posted; entries are never removed.
	 */
	private final Map<String, double[]> coordinates = new HashMap<>();
	/**
	 * Every message sent, with its message_id and _t.
	 */
	private final List<JsonObject> chats = new ArrayList<>();
	/** GCM messages sent and not yet acknowledged: registration id -> message id -> the "Message" extra. */
	private final Map<String, Map<String, String>> pushes = new HashMap<>();
	/** profile id -> the registration ids of the devices it last registered (updategcm). */
	private final Map<String, Set<String>> devices = new HashMap<>();
	/** registration id -> the day (yyyy-MM-dd) it was last given a tip of the day. */
	private final Map<String, String> tipDays = new HashMap<>();
	/** host + path -> uploaded picture. */
	private final Map<String, byte[]> images = new HashMap<>();
	/** host + path of each picture data.json names; each is answered with the placeholder picture beside data.json. */
	private final Set<String> namedPictures = new HashSet<>();
	/**
	 * The bytes of picture.png, answered for every picture that data.json names.
	 */
	private final byte[] placeholder;
	/** api.twitter.com: request token -> the app's callback; request token -> verifier and account; access token -> account. */
	private final Map<String, String> twitterCallbacks = new HashMap<>();
	/**
	 * request token -> {verifier, account id, screen name}, waiting for the access_token call.
	 */
	private final Map<String, String[]> twitterVerifiers = new HashMap<>();
	/**
	 * access token -> "id,screen name", as read by verify_credentials.
	 */
	private final Map<String, String> twitterAccounts = new HashMap<>();

	/**
	 * Throws IOException when data.json or picture.png cannot be read. data.json must hold
	 * best_routes for the loop below to run.
	 */
	Api(String dataFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		// The whole of data.json is walked once, before any request, so that asset() already knows
		// which picture paths to answer with the placeholder.
		namePictures(data);
		placeholder = Files.readAllBytes(Paths.get(dataFile).resolveSibling("picture.png"));
		// Best routes are dated once, here, because addBestRoute appends to the same list. Bike
		// points and lube are dated afresh on each request.
		for (JsonElement route : data.getAsJsonArray("best_routes")) {
			bestRoutes.add(dated(route.getAsJsonObject()));
		}
		// Shared prefixes, each a host followed by the start of a path.
		String trip = "tripservice.example/api/trip/", club = "app-backend.example/api/club/";
		String buddy = "api.example/api/buddy/", coupon = "api.service.example/api/CoupanService.svc/";
		handlers.put("rideapp.example/api/user/adduser", this::addUser);
		handlers.put("rideapp.example/api/user/updateuser", this::updateUser);
		handlers.put("rideapp.example/api/user/getuser", this::getUser);
		handlers.put("rideapp.example/api/user/searchuser", this::searchUser);
		handlers.put("backend.example/api/user/updategcm", this::updateGcm);
		handlers.put(trip + "createtrip", this::createTrip);
		handlers.put(trip + "updatetrip", this::updateTrip);
		handlers.put(trip + "gettrip", this::getTrip);
		handlers.put(trip + "invoitebuddy", this::inviteToTrip);
		handlers.put(trip + "responsetotrip", this::respondToTrip);
		handlers.put(trip + "joinlivetrip", this::joinOrLeaveTrip);
		handlers.put(trip + "gettripmember", this::getTripMembers);
		handlers.put(trip + "getusertrip", this::getUserTrips);
		handlers.put(trip + "getclubtrip", this::getClubTrips);
		handlers.put(trip + "updateusertripdetails", this::updateUserTripDetail);
		handlers.put(trip + "usertripdetails", this::getUserTripDetail);
		handlers.put(club + "createclub", this::createClub);
		handlers.put(club + "getclubdetails", this::getClubDetails);
		handlers.put(club + "updateclub", this::updateClub);
		handlers.put(club + "clubsearch", this::searchClub);
		handlers.put(club + "invoitbuddyjoinclub", this::inviteToClub);
		handlers.put(club + "joinliveclub", this::joinOrLeaveClub);
		handlers.put(club + "getclubmember", this::getClubMembers);
		handlers.put(club + "getuserclub", this::getUserClubs);
		handlers.put("app-backend.example/api/ChatService.svc/SendMessage", this::sendMessage);
		handlers.put("app-backend.example/api/ChatService.svc/SendAck", this::sendAck);
		handlers.put(buddy + "buddyrequest", this::buddyRequest);
		handlers.put(buddy + "buddyrequestresponse", this::buddyResponse);
		handlers.put(buddy + "getbuddystatus", this::buddyStatus);
		handlers.put(buddy + "userbuddylist", this::buddyList);
		handlers.put(buddy + "removefrombuddylist", this::removeBuddy);
		handlers.put("api.example/api/bestroot/getbestroot", this::getBestRoutes);
		handlers.put("api.example/api/bestroot/addbestroot", this::addBestRoute);
		handlers.put("api.example/api/biker/getbikerpoints", this::getBikePoints);
		handlers.put("api.example/api/tip/gettip", this::getTips);
		handlers.put("api.service.example/api/user/postusercoordinates", this::postCoordinates);
		handlers.put("api.service.example/api/user/getnearbybikers", this::nearbyBikers);
		handlers.put("api.service.example/api/lube/getlube", this::getLube);
		handlers.put(coupon + "GetCoupans", this::couponHistory);
		handlers.put(coupon + "GetServiceOfferText", this::serviceOfferText);
		handlers.put(coupon + "AddCoupan", this::addCoupon);
		handlers.put(coupon + "CoupanExpire", this::expireCoupon);
		handlers.put("203.0.113.7/53030App/enterprise/service1/getCoupon.php", this::getCoupon);
	}

	/** The single dispatcher: static hosts first, then the JSON endpoints. */
	synchronized Backend.Response handle(Backend.Request request) {
		if (request.host.equals("127.0.0.1") && request.path.equals("/gcm")) {
			// another phone's start takes its device's GCM messages here (Backend.gcmMessages)
			JsonArray messages = new JsonArray();
			// A missing registration_id is looked up as the text "null". An unknown id yields an
			// empty array.
			pushes(String.valueOf(request.query.get("registration_id"))).forEach(messages::add);
			return json(200, messages);
		}
		// These hosts are answered outside the handler map because their paths are free-form and
		// could not be found by a map lookup.
		if (request.host.equals("graph.facebook.com")) {
			return graph(request);
		}
		if (request.host.equals("api.twitter.com")) {
			return twitter(request);
		}
		if (request.host.equals("feed-assets.example") || request.host.equals("routes.example")) {
			return asset(request);
		}
		// For example, host tripservice.example with path /api/trip/gettrip finds getTrip.
		Handler handler = handlers.get(request.host + request.path);
		if (handler == null) {
			return json(404, error("No such endpoint: " + request.path));
		}
		try {
			// A body that is empty or only whitespace becomes {}. A JSON array or primitive body
			// is replaced by {} too.
			String text = new String(request.body, StandardCharsets.UTF_8).trim();
			JsonElement body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
			return json(200, handler.handle(body.isJsonObject() ? body.getAsJsonObject() : new JsonObject()));
		} catch (Failure e) {
			return json(400, error(e.getMessage()));
		} catch (com.google.gson.JsonParseException e) {
			// Malformed JSON, such as a body cut off after "{", ends here as a 400 rather than a
			// 500.
			return json(400, error("Invalid request."));
		} catch (RuntimeException e) {
			// Any other runtime failure in a handler is logged and answered with 500. Changes the
			// handler made before failing stay in the maps.
			e.printStackTrace();
			return json(500, error("Server error. Please try again."));
		}
	}

	// ---------------------------------------------------------------- users

	private JsonElement addUser(JsonObject body) throws Failure {
		// The id must be non-blank. A duplicate id gives a 400 and leaves the stored profile
		// untouched.
		String id = need(body, "profile_id", "Profile Id is null or empty.");
		if (users.containsKey(id)) {
			throw new Failure("Profile already exists.");
		}
		// The stored copy keeps every field of the request, including ones the backend never
		// reads, so later getuser answers return them. keepPictures then moves Base64 pictures
		// out.
		JsonObject profile = body.deepCopy();
		keepPictures(profile);
		users.put(id, profile);
		// Runs after the profile is stored. A failed registration is only logged, and the answer
		// is still the new profile.
		registerChatAccount(id);
		return profileOf(id);
	}

	private JsonElement updateUser(JsonObject body) throws Failure {
		JsonObject profile = user(need(body, "profile_id", "Profile ID is null or empty."));
		// Both badge arrays are read through profileOf, so a profile with fewer than two badges is
		// compared as the default pair at level 0.
		JsonArray before = profileOf(str(profile, "profile_id")).getAsJsonArray("profile_badges");
		merge(profile, body, Set.of());
		keepPictures(profile);
		JsonArray after = profileOf(str(profile, "profile_id")).getAsJsonArray("profile_badges");
		// Only indexes present in both arrays are compared. Each badge whose level rose sends one
		// push to every buddy: with the rider badge going from "1" to "2" and three buddies, three
		// badge_earned_by_buddy messages are queued, more if a buddy has several devices.
		for (int i = 0; i < Math.min(before.size(), after.size()); i++) {
			if (level(after.get(i)) > level(before.get(i))) {
				for (String buddy : buddiesOf(str(profile, "profile_id"))) {
					push(buddy, "badge_earned_by_buddy", fields("buddy_id", str(profile, "profile_id")), null);
				}
			}
		}
		return profileOf(str(profile, "profile_id"));
	}

	private JsonElement getUser(JsonObject body) throws Failure {
		return profileOf(str(user(need(body, "profile_id", "Profile ID is null or empty.")), "profile_id"));
	}

	private JsonElement searchUser(JsonObject body) {
		// An absent or blank search_query becomes "". contains() finds "" in every record, so such
		// a search lists every profile.
		String query = lower(str(body, "search_query"));
		JsonArray found = new JsonArray();
		for (JsonObject profile : users.values()) {
			if (contains(query, profile, "profile_name", "profile_location", "profile_title", "profile_id")) {
				found.add(profileOf(str(profile, "profile_id")));
			}
		}
		return found;
	}

	private JsonElement updateGcm(JsonObject body) throws Failure {
		String id = str(user(need(body, "profile_id", "Profile ID is null or empty.")), "profile_id");
		String device = need(body, "registration_id", "Registration ID is null or empty.");
		// A registration id belongs to at most one profile, so it is taken off whichever profile
		// registered it before. One profile may still keep several devices.
		for (Set<String> others : devices.values()) {
			others.remove(device);
		}
		devices.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(device);
		// the first registration of a day brings a tip of the day
		String today = format("yyyy-MM-dd", now());
		JsonArray tips = data.getAsJsonArray("tips");
		// tipDays.put returns the day stored before. The tip is therefore queued on a device's
		// first registration and on its first one of each new day, but not on repeats within the
		// same day.
		if (!today.equals(tipDays.put(device, today)) && tips.size() > 0) {
			// The index is the count of days since the epoch (UTC) modulo the number of tips, so
			// every device gets the same tip that day: on day 19000 with 3 tips, 19000 % 3 = 1
			// picks the second tip.
			JsonObject tip = tips.get((int) (now() / 86400000L % tips.size())).getAsJsonObject();
			// A tip has no message id, so pushes() hands it out once.
			queue(device, "tip_of_the_day", new JsonPrimitive(str(tip, "tip_description")), null);
		}
		return new JsonObject();
	}

	// ---------------------------------------------------------------- trips

	private JsonElement createTrip(JsonObject body) throws Failure {
		// The owner must be an existing profile.
		String owner = str(user(need(body, "trip_owner_id", "Trip owner ID is null or empty.")), "profile_id");
		String club = str(body, "trip_club_id");
		// An unknown trip_club_id fails here, before anything is stored.
		if (club != null && !club.isEmpty()) {
			club(club);
		}
		JsonObject trip = new JsonObject();
		// Per-member fields sent by the client are not stored on the trip. Any trip_id the client
		// sent is overwritten just below.
		merge(trip, body, MEMBER_FIELDS);
		String id = "trip" + (++sequence);
		trip.addProperty("trip_id", id);
		trips.put(id, stamp(trip));
		tripMembers.put(id, new LinkedHashMap<>());
		// The owner is the trip's first member, starting from a fresh scheduled detail.
		tripMembers.get(id).put(owner, memberDetail(id, owner));
		if (club != null && !club.isEmpty()) {
			// clubMembers.get cannot be null here, because club(club) above proved the club
			// exists. Every club member except the owner gets trip_creation.
			pushToOthers(clubMembers.get(club).keySet(), owner, "trip_creation", fields("trip_id", id), null);
		}
		return tripOf(id, owner);
	}

	private JsonElement updateTrip(JsonObject body) throws Failure {
		JsonObject trip = trip(need(body, "trip_id", "Trip ID is null or empty."));
		merge(trip, body, MEMBER_FIELDS);
		// The new stamp lets getusertrip with an older updatedAt list the trip again for each
		// member.
		stamp(trip);
		return new JsonObject();
	}

	private JsonElement getTrip(JsonObject body) throws Failure {
		// Without a profile the answer has no per-member fields.
		return tripOf(str(trip(need(body, "trip_id", "Trip ID is null or empty.")), "trip_id"), null);
	}

	private JsonElement inviteToTrip(JsonObject body) throws Failure {
		String id = str(trip(need(body, "trip_id", "Trip Id is null/empty.")), "trip_id");
		JsonArray answer = new JsonArray();
		// Every listed id is reported. Existing members get "member" and no push; anyone else is
		// added to the invite set and pushed trip_invitation, again on each repeated invitation.
		// Ids are not checked against users: an id with no registered device is recorded and
		// reported, and the push simply finds no device.
		for (String buddy : buddyIds(body)) {
			boolean member = tripMembers.get(id).containsKey(buddy);
			if (!member) {
				tripInvites.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(buddy);
				push(buddy, "trip_invitation", fields("trip_id", id), null);
			}
			answer.add(invitation(buddy, member ? "member" : "invitation_pending"));
		}
		return answer;
	}

	private JsonElement respondToTrip(JsonObject body) throws Failure {
		String id = str(trip(need(body, "trip_id", "Trip Id is null/empty.")), "trip_id");
		String profile = str(user(need(body, "profile_id", "Profile ID is null/empty.")), "profile_id");
		String response = need(body, "response", "Response is null/empty.");
		// getOrDefault with a fresh set makes the removal a no-op for a trip that has no
		// invitations.
		tripInvites.getOrDefault(id, new LinkedHashSet<>()).remove(profile);
		// putIfAbsent returns null only when the profile was not yet a member, so accepting twice,
		// or after joining, sends no second join push. Any response other than Accepted (compared
		// case-insensitively) only clears the invitation.
		if (response.equalsIgnoreCase("Accepted") && tripMembers.get(id).putIfAbsent(profile, memberDetail(id, profile)) == null) {
			pushToOthers(tripMembers.get(id).keySet(), profile, "joined_or_left_trip",
					fields("member_id", profile, "trip_id", id, "event", "Join"), null);
		}
		return new JsonObject();
	}

	private JsonElement joinOrLeaveTrip(JsonObject body) throws Failure {
		String id = str(trip(need(body, "trip_id", "Trip Id is null/empty.")), "trip_id");
		String profile = str(user(need(body, "profile_id", "Profile ID is null/empty.")), "profile_id");
		if (isLeave(need(body, "request_type", "Request Type is null/empty."))) {
			// Leaving a trip one is not a member of gives a 400. The owner leaves like any other
			// member.
			if (tripMembers.get(id).remove(profile) == null) {
				throw new Failure("Not a trip member.");
			}
			// The leaver is already out of the set, so only the remaining members are told, with
			// event "left".
			pushToOthers(tripMembers.get(id).keySet(), profile, "joined_or_left_trip",
					fields("member_id", profile, "trip_id", id, "event", "left"), null);
		} else {
			tripInvites.getOrDefault(id, new LinkedHashSet<>()).remove(profile);
			// A join needs no invitation. As with an accepted invitation, only a new member
			// triggers the push.
			if (tripMembers.get(id).putIfAbsent(profile, memberDetail(id, profile)) == null) {
				pushToOthers(tripMembers.get(id).keySet(), profile, "joined_or_left_trip",
						fields("member_id", profile, "trip_id", id, "event", "Join"), null);
			}
		}
		return new JsonObject();
	}

	private JsonElement getTripMembers(JsonObject body) throws Failure {
		String id = str(trip(need(body, "trip_id", "Trip Id is null or empty.")), "trip_id");
		JsonArray members = new JsonArray();
		for (String profile : tripMembers.get(id).keySet()) {
			members.add(profileOf(profile));
		}
		return members;
	}

	private JsonElement getUserTrips(JsonObject body) throws Failure {
		String profile = str(user(need(body, "profile_id", "Profile Id is null or empty.")), "profile_id");
		// Without an updatedAt, since is 0, so every trip the profile belongs to is listed.
		long since = since(body);
		JsonArray found = new JsonArray();
		for (String id : trips.keySet()) {
			JsonObject detail = tripMembers.get(id).get(profile);
			// A trip counts as changed when either the trip or this member's own detail was
			// stamped after updatedAt, compared in whole seconds.
			if (detail != null && newer(Math.max(time(trips.get(id)), time(detail)), since)) {
				found.add(tripOf(id, profile));
			}
		}
		return found;
	}

	private JsonElement getClubTrips(JsonObject body) throws Failure {
		// Lists every trip carrying that club id, in creation order, with no per-member fields.
		// The caller's membership is not checked.
		String club = str(club(need(body, "club_id", "Club Id is null or empty.")), "club_id");
		JsonArray found = new JsonArray();
		for (JsonObject trip : trips.values()) {
			if (club.equals(str(trip, "trip_club_id"))) {
				found.add(tripOf(str(trip, "trip_id"), null));
			}
		}
		return found;
	}

	private JsonElement updateUserTripDetail(JsonObject body) throws Failure {
		// The profile is not checked against users.
		String profile = need(body, "profile_id", "Profile ID is null or empty.");
		String id = str(trip(need(body, "trip_id", "Trip ID is null or empty.")), "trip_id");
		// A profile without a detail gets one created on its first update, which also makes it a
		// member of the trip.
		JsonObject detail = tripMembers.get(id).computeIfAbsent(profile, k -> memberDetail(id, k));
		// The completion state is read before the merge, so trip_completion goes out only on the
		// change from not completed to completed, never on later updates of a completed detail.
		boolean completed = "completed".equalsIgnoreCase(str(detail, "trip_status"));
		// trip_id and profile_id are skipped so the detail stays consistent with the keys it is
		// stored under.
		merge(detail, body, Set.of("trip_id", "profile_id"));
		stamp(detail);
		if (!completed && "completed".equalsIgnoreCase(str(detail, "trip_status"))) {
			pushToOthers(tripMembers.get(id).keySet(), profile, "trip_completion",
					fields("trip_completed_by_id", profile, "trip_id", id), null);
		}
		return new JsonObject();
	}

	private JsonElement getUserTripDetail(JsonObject body) throws Failure {
		String profile = need(body, "profile_id", "Profile ID is null or empty.");
		// A non-member gives a 400. The answer is the detail minus _t, with trip_status under its
		// stored name, not renamed to status as tripOf does.
		JsonObject detail = tripMembers.get(str(trip(need(body, "trip_id", "Trip ID is null or empty.")), "trip_id")).get(profile);
		if (detail == null) {
			throw new Failure("Not a trip member.");
		}
		return strip(detail);
	}

	/** The trip, and with a profile id that member's status, distance and time. */
	private JsonObject tripOf(String id, String profile) {
		// strip returns a copy, so the fields added below never reach the stored trip.
		JsonObject trip = strip(trips.get(id));
		long updated = time(trips.get(id));
		JsonObject detail = profile == null ? null : tripMembers.get(id).get(profile);
		if (detail != null) {
			trip.addProperty("profile_id", profile);
			// The member's trip_status is sent as status. membership_status is "member" whenever a
			// detail exists.
			trip.addProperty("distance_travelled", str(detail, "distance_travelled"));
			trip.addProperty("time_travelled", str(detail, "time_travelled"));
			trip.addProperty("status", str(detail, "trip_status"));
			trip.addProperty("membership_status", "member");
			updated = Math.max(updated, time(detail));
		}
		// hh is the 12-hour clock and aa the AM/PM marker, so a stamp at 14:05:09 appears as
		// 02:05:09 PM, in this host's time zone.
		trip.addProperty("updatedAt", format("dd-MM-yyyy hh:mm:ss aa", updated));
		return trip;
	}

	/**
	 * A new member starts scheduled, with distance and time "0", stamped with the current time.
	 */
	private JsonObject memberDetail(String trip, String profile) {
		JsonObject detail = new JsonObject();
		detail.addProperty("trip_id", trip);
		detail.addProperty("profile_id", profile);
		detail.addProperty("distance_travelled", "0");
		detail.addProperty("time_travelled", "0");
		detail.addProperty("trip_status", "scheduled");
		return stamp(detail);
	}

	// ---------------------------------------------------------------- clubs

	private JsonElement createClub(JsonObject body) throws Failure {
		String owner = str(body, "club_owner_id");
		// A missing owner id and an unknown one give the same 400.
		if (owner == null || !users.containsKey(owner)) {
			throw new Failure("Club Owner does not exist.");
		}
		String name = need(body, "club_name", "Club name is null or empty.");
		// Names are compared trimmed and case-insensitively, so " Riders " clashes with an
		// existing "riders".
		if (clubNamed(name, null) != null) {
			throw new Failure("Club already exist.");
		}
		JsonObject club = new JsonObject();
		// Fields the server sets are skipped. The id, chat room and creation date are assigned
		// right after.
		merge(club, body, Set.of("club_id", "membershipStatus", "updatedAt"));
		String id = "club" + (++sequence);
		club.addProperty("club_id", id);
		club.addProperty("club_jabber_room", id);
		club.addProperty("club_creation_date", format("dd-MM-yyyy", now()));
		// A Base64 club_image is moved to routes.example, and its URL is stored in club_image_url.
		keepPicture(club, "club_image", "club_image_url");
		clubs.put(id, stamp(club));
		clubMembers.put(id, new LinkedHashMap<>());
		// The owner becomes the club's first member, joined now.
		clubMembers.get(id).put(owner, now());
		return clubOf(id, owner);
	}

	private JsonElement getClubDetails(JsonObject body) throws Failure {
		return clubOf(str(club(need(body, "club_id", "Club ID is null or empty.")), "club_id"), null);
	}

	private JsonElement updateClub(JsonObject body) throws Failure {
		JsonObject club = club(need(body, "club_id", "Club ID is null or empty."));
		String owner = str(body, "club_owner_id");
		// The owner may be omitted, but if it is sent it must be an existing profile.
		if (owner != null && !users.containsKey(owner)) {
			throw new Failure("Club owner does not exist");
		}
		String name = str(body, "club_name");
		// The club's own id is passed as the exception, so keeping its current name passes the
		// check.
		if (name != null && clubNamed(name, str(club, "club_id")) != null) {
			throw new Failure("Club name already exist");
		}
		// Server-set fields are skipped, so an update cannot change the id, chat room or creation
		// date.
		merge(club, body, Set.of("club_id", "membershipStatus", "updatedAt", "club_jabber_room", "club_creation_date"));
		keepPicture(club, "club_image", "club_image_url");
		stamp(club);
		return new JsonObject();
	}

	private JsonElement searchClub(JsonObject body) {
		String query = lower(str(body, "search_query"));
		JsonArray found = new JsonArray();
		for (JsonObject club : clubs.values()) {
			if (contains(query, club, "club_name", "club_location", "club_description")) {
				found.add(clubOf(str(club, "club_id"), null));
			}
		}
		return found;
	}

	private JsonElement inviteToClub(JsonObject body) throws Failure {
		String id = str(club(need(body, "club_id", "Club ID is null or empty.")), "club_id");
		JsonArray invited = new JsonArray();
		for (String buddy : buddyIds(body)) {
			// Works like trip invitations, but the answer wraps the per-buddy statuses with the
			// club id.
			boolean member = clubMembers.get(id).containsKey(buddy);
			if (!member) {
				clubInvites.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(buddy);
				push(buddy, "club_invitation", fields("club_id", id), null);
			}
			invited.add(invitation(buddy, member ? "member" : "invitation_pending"));
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("club_id", id);
		answer.add("buddy_ids", invited);
		return answer;
	}

	private JsonElement joinOrLeaveClub(JsonObject body) throws Failure {
		String id = str(club(need(body, "club_id", "Club ID is null or empty.")), "club_id");
		String profile = str(body, "profile_id");
		if (profile == null || !users.containsKey(profile)) {
			throw new Failure("Profile_id is invalid");
		}
		if (isLeave(need(body, "request_type", "Request Type is null or empty."))) {
			// Leaving a club one is not in gives a 400.
			if (clubMembers.get(id).remove(profile) == null) {
				throw new Failure("Not a club member.");
			}
		} else {
			clubInvites.getOrDefault(id, new LinkedHashSet<>()).remove(profile);
			// A member joining again returns here, before the stamp and the push, so repeated
			// joins are silent.
			if (clubMembers.get(id).putIfAbsent(profile, now()) != null) {
				return new JsonObject();
			}
		}
		// Every real join or leave moves the club's stamp, so getuserclub with an older updatedAt
		// lists the club again for every member.
		stamp(clubs.get(id));
		// Membership is read after the change to name the event. A leaver is no longer in the set,
		// so only the remaining members hear "left".
		String event = clubMembers.get(id).containsKey(profile) ? "joined" : "left";
		pushToOthers(clubMembers.get(id).keySet(), profile, "joined_or_left_club",
				fields("member_id", profile, "club_id", id, "event", event), null);
		return new JsonObject();
	}

	private JsonElement getClubMembers(JsonObject body) throws Failure {
		String id = str(club(need(body, "club_id", "Club Id is null/empty.")), "club_id");
		JsonArray members = new JsonArray();
		for (String profile : clubMembers.get(id).keySet()) {
			members.add(profileOf(profile));
		}
		return members;
	}

	private JsonElement getUserClubs(JsonObject body) throws Failure {
		String profile = str(user(need(body, "profile_id", "Profile ID is null or empty.")), "profile_id");
		long since = since(body);
		JsonArray found = new JsonArray();
		for (String id : clubs.keySet()) {
			Long joined = clubMembers.get(id).get(profile);
			// The join time counts like a trip member's detail: a club appears once either the
			// club or this membership changed after updatedAt.
			if (joined != null && newer(Math.max(time(clubs.get(id)), joined), since)) {
				found.add(clubOf(id, profile));
			}
		}
		return found;
	}

	/** The club with its counts, and with a profile id that profile's membership. */
	private JsonObject clubOf(String id, String profile) {
		JsonObject club = strip(clubs.get(id));
		Map<String, Long> members = clubMembers.get(id);
		long updated = time(clubs.get(id));
		int tripCount = 0;
		// Trips are counted by scanning every trip on each call.
		for (JsonObject trip : trips.values()) {
			tripCount += id.equals(str(trip, "trip_club_id")) ? 1 : 0;
		}
		club.addProperty("club_member_count", String.valueOf(members.size()));
		club.addProperty("club_trip_count", String.valueOf(tripCount));
		// Membership takes precedence over a pending invitation. With neither, or without a
		// profile, no membershipStatus is added.
		if (profile != null && members.containsKey(profile)) {
			club.addProperty("membershipStatus", "member");
			// updatedAt for a member is the later of the club's stamp and that member's join time.
			updated = Math.max(updated, members.get(profile));
		} else if (profile != null && clubInvites.getOrDefault(id, Set.of()).contains(profile)) {
			club.addProperty("membershipStatus", "invitation_pending");
		}
		club.addProperty("updatedAt", format("dd-MM-yyyy hh:mm:ss aa", updated));
		return club;
	}

	private JsonObject clubNamed(String name, String except) {
		for (JsonObject club : clubs.values()) {
			// With except null every club is compared. Stored clubs always have a club_id, so
			// equals(except) is never true for null.
			if (name.trim().equalsIgnoreCase(String.valueOf(str(club, "club_name")).trim()) && !str(club, "club_id").equals(except)) {
				return club;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- chat

	/** Keeps the message under a new message id; it goes by GCM to the other club members, or to the one receiver. */
	private JsonElement sendMessage(JsonObject body) throws Failure {
		// Sender and receiver only need to be non-blank; neither is checked against users or
		// clubs.
		String sender = need(body, "sender_id", "Sender ID is null or empty.");
		String receiver = need(body, "receiver_id", "Receiver ID is null or empty.");
		// The whole request is stored with a stamp. The message_id assigned below also names the
		// queue entry, so the message stays queued until SendAck.
		JsonObject chat = stamp(body.deepCopy());
		String messageId = "message" + (++sequence);
		chat.addProperty("message_id", messageId);
		chats.add(chat);
		// For Chat_Group, receiver_id names a club: its members other than the sender get the
		// stored message minus _t. A group message to an unknown club, and any other message_type,
		// is stored but queued for no one.
		if ("Chat_Group".equals(str(chat, "message_type")) && clubMembers.containsKey(receiver)) {
			pushToOthers(clubMembers.get(receiver).keySet(), sender, "Chat_Group", strip(chat), messageId);
		} else if ("Chat_Individual".equals(str(chat, "message_type"))) {
			push(receiver, "Chat_Individual", fields("sender_id", sender, "receiver_id", receiver,
					"message_body", str(chat, "message_body"), "message_id", messageId), messageId);
		}
		return new JsonObject();
	}

	/**
	 * The GCM messages queued for a registration id, oldest first: each is handed out once, but a chat
	 * message (keyed by its message id) again until SendAck.
	 */
	synchronized List<String> pushes(String registrationId) {
		// An unknown registration id gets a throwaway empty map, and so an empty list.
		Map<String, String> queued = pushes.getOrDefault(registrationId, new HashMap<>());
		// The queues are LinkedHashMaps, so values come out oldest first. The list is copied
		// before the removal below.
		List<String> messages = new ArrayList<>(queued.values());
		// Only entries keyed "push…" are dropped. Chat messages, keyed by their "message…" id,
		// come back on every poll until sendAck removes them.
		queued.keySet().removeIf(id -> id.startsWith("push"));
		return messages;
	}

	/** Queues a GCM message for each device of the rider; messageId null for one that is not a chat message. */
	private void push(String profile, String type, JsonElement body, String messageId) {
		// A rider with no registered device gets nothing, and nothing is kept for a device
		// registered later.
		for (String device : devices.getOrDefault(profile, Set.of())) {
			queue(device, type, body, messageId);
		}
	}

	private void queue(String device, String type, JsonElement body, String messageId) {
		JsonObject push = new JsonObject();
		push.addProperty("notification_type", type);
		push.add("notification_body", body);
		// A chat message id already queued for the device keeps its place and takes the new
		// content. Every other message gets a fresh "push" key, so it never replaces one.
		pushes.computeIfAbsent(device, k -> new LinkedHashMap<>()).put(messageId != null ? messageId : "push" + (++sequence), push.toString());
	}

	/** Pushes to the members (of a trip or club) other than the one whose event it is. */
	private void pushToOthers(Set<String> members, String except, String type, JsonElement body, String messageId) {
		// When except is not in the set, as with a member who just left, every member gets the
		// push.
		for (String member : members) {
			if (!member.equals(except)) {
				push(member, type, body, messageId);
			}
		}
	}

	/** A JSON object of the given name, value pairs. */
	private static JsonObject fields(String... pairs) {
		JsonObject object = new JsonObject();
		// Expects an even number of arguments: fields("trip_id", "trip3") gives
		// {"trip_id":"trip3"}.
		for (int i = 0; i < pairs.length; i += 2) {
			object.addProperty(pairs[i], pairs[i + 1]);
		}
		return object;
	}

	private JsonElement sendAck(JsonObject body) throws Failure {
		String profile = need(body, "profile_id", "Profile ID is null or empty.");
		// message_id must be an array of ids. A single string is ignored, and the answer is still
		// {}.
		if (body.has("message_id") && body.get("message_id").isJsonArray()) {
			for (JsonElement id : body.getAsJsonArray("message_id")) {
				// The ids are removed from every device of the profile, so an ack from one device
				// also clears the messages for the rider's other devices.
				for (String device : devices.getOrDefault(profile, Set.of())) {
					pushes.getOrDefault(device, new HashMap<>()).remove(id.getAsString());
				}
			}
		}
		return new JsonObject();
	}

	// ---------------------------------------------------------------- buddies

	private JsonElement buddyRequest(JsonObject body) throws Failure {
		String me = str(user(need(body, "profile_id", "Profile ID is null/empty")), "profile_id");
		String other = str(user(need(body, "buddy_id", "Buddy ID is null/empty")), "profile_id");
		if (me.equals(other)) {
			throw new Failure("Can not be your own buddy.");
		}
		// A pending request in either direction is overwritten. If B had asked A, A now asking B
		// turns it round, so that B sees the invitation.
		if ("buddy".equals(link(me, other))) {
			throw new Failure("Already a buddy.");
		}
		setLink(me, other, "request_pending");
		setLink(other, me, "invitation_pending");
		push(other, "buddy_request", fields("buddy_requester_id", me), null);
		return new JsonObject();
	}

	private JsonElement buddyResponse(JsonObject body) throws Failure {
		String me = need(body, "profile_id", "Profile ID is null/empty");
		String requester = need(body, "buddy_id", "Buddy ID is null/empty");
		// Only the side holding invitation_pending may answer. A requester answering its own
		// request gets "No buddy request."
		if (!"invitation_pending".equals(link(me, requester))) {
			throw new Failure("No buddy request.");
		}
		// Any response_value other than Accepted, including a missing one, declines. Declining
		// removes both links, so either side may ask again.
		if ("Accepted".equalsIgnoreCase(str(body, "response_value"))) {
			setLink(me, requester, "buddy");
			setLink(requester, me, "buddy");
			push(requester, "buddy_request_accepted", fields("buddy_request_accepted_by_id", me), null);
			// Each side's existing buddies, other than the new buddy, are told. If A (buddies C
			// and D) accepts B (buddy E), C and D get buddy_id A and buddy_buddy_id B, and E gets
			// buddy_id B and buddy_buddy_id A.
			for (String[] pair : new String[][] { { me, requester }, { requester, me } }) {
				for (String buddy : buddiesOf(pair[0])) {
					if (!buddy.equals(pair[1])) {
						push(buddy, "buddy_has_new_buddy", fields("buddy_id", pair[0], "buddy_buddy_id", pair[1]), null);
					}
				}
			}
		} else {
			setLink(me, requester, null);
			setLink(requester, me, null);
		}
		return new JsonObject();
	}

	private JsonElement buddyStatus(JsonObject body) throws Failure {
		String me = need(body, "profile_id", "Profile ID is null/empty");
		String other = need(body, "buddy_id", "Buddy ID is null/empty");
		String status = link(me, other);
		if (status == null) {
			throw new Failure("Not a buddy");
		}
		JsonObject buddy = new JsonObject();
		buddy.addProperty("buddy_id", other);
		buddy.addProperty("profile_id", me);
		buddy.addProperty("buddy_status", status);
		// With request_pending the caller made the request. With invitation_pending or buddy, the
		// other profile is reported as requestor.
		buddy.addProperty("buddy_requestor_id", status.equals("request_pending") ? me : other);
		return buddy;
	}

	private JsonElement buddyList(JsonObject body) throws Failure {
		String me = need(body, "profile_id", "Profile ID is null or empty.");
		String status = need(body, "status", "Status is null or empty.");
		JsonArray found = new JsonArray();
		// The status is matched exactly, for example "buddy" or "invitation_pending". Each listed
		// profile carries that status.
		for (Map.Entry<String, String> link : buddies.getOrDefault(me, Map.of()).entrySet()) {
			if (link.getValue().equals(status)) {
				JsonObject profile = profileOf(link.getKey());
				profile.addProperty("status", status);
				found.add(profile);
			}
		}
		return found;
	}

	private JsonElement removeBuddy(JsonObject body) throws Failure {
		String me = need(body, "profile_id", "Profile ID is null/empty");
		String other = need(body, "buddy_id", "Buddy ID is null/empty");
		// Any link can be removed, pending ones included, so this also withdraws or refuses a
		// request.
		if (link(me, other) == null) {
			throw new Failure("Not a buddy");
		}
		setLink(me, other, null);
		setLink(other, me, null);
		return new JsonObject();
	}

	private List<String> buddiesOf(String profile) {
		List<String> found = new ArrayList<>();
		buddies.getOrDefault(profile, Map.of()).forEach((other, status) -> {
			if (status.equals("buddy")) {
				found.add(other);
			}
		});
		return found;
	}

	private static int level(JsonElement badge) {
		try {
			// A missing or non-numeric badge_level, or a badge that is not an object, counts as
			// level 0.
			return Integer.parseInt(str(badge.getAsJsonObject(), "badge_level"));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private String link(String me, String other) {
		return buddies.getOrDefault(me, Map.of()).get(other);
	}

	private void setLink(String me, String other, String status) {
		Map<String, String> links = buddies.computeIfAbsent(me, k -> new LinkedHashMap<>());
		if (status == null) {
			links.remove(other);
		} else {
			links.put(other, status);
		}
	}

	// ---------------------------------------------------------------- read-mostly content

	private JsonElement getBestRoutes(JsonObject body) {
		// Seeded and added routes share one list, so a route added for a country is listed with
		// the seeded ones.
		return rows(bestRoutes, body, "country", "dd-MM-yyyy HH:mm:ss aa");
	}

	private JsonElement addBestRoute(JsonObject body) throws Failure {
		// All checks run before anything is built, so a failing request stores nothing. Only the
		// owner must be an existing profile.
		user(need(body, "owner", "Owner is null or empty."));
		need(body, "source", "Source is null or empty.");
		need(body, "destination", "Destination is null or empty.");
		need(body, "image", "Image is null or empty.");
		JsonObject route = new JsonObject();
		merge(route, body, Set.of("id", "updatedAt"));
		// The new id is one more than both the list size and every existing id: with ids 3 and 7
		// it starts at 3, rises to 4, then to 8, and 8 is used.
		long id = bestRoutes.size() + 1;
		for (JsonObject other : bestRoutes) {
			id = Math.max(id, Long.parseLong(str(other, "id")) + 1);
		}
		route.addProperty("id", String.valueOf(id));
		// A Base64 image is replaced in the same field by its routes.example URL.
		keepPicture(route, "image", "image");
		bestRoutes.add(stamp(route));
		return new JsonObject();
	}

	private JsonElement getBikePoints(JsonObject body) {
		JsonArray found = new JsonArray();
		String query = lower(str(body, "search_query"));
		// The country must match first; then search_query filters on name and address fields. An
		// empty query keeps every row of the country.
		for (JsonElement row : rows(dated(data.getAsJsonArray("bike_points")), body, "country", "dd-MM-yyyy hh:mm:ss aa")) {
			if (contains(query, row.getAsJsonObject(), "store_name", "town", "district", "state", "address1", "address2")) {
				found.add(row);
			}
		}
		return found;
	}

	private JsonElement getTips(JsonObject body) {
		String category = str(body, "tip_category");
		JsonArray found = new JsonArray();
		for (JsonElement row : rows(data.getAsJsonArray("tips"), body, "country", null)) {
			// Without a tip_category, every tip of the country is listed.
			if (category == null || category.isEmpty() || category.equalsIgnoreCase(str(row.getAsJsonObject(), "tip_category"))) {
				found.add(row);
			}
		}
		return found;
	}

	private JsonElement getLube(JsonObject body) {
		return rows(dated(data.getAsJsonArray("lube")), body, "country", "dd-MM-yyyy hh:mm:ss aa");
	}

	private JsonElement serviceOfferText(JsonObject body) throws Failure {
		JsonArray offers = rows(data.getAsJsonArray("service_offer"), body, "country", null);
		if (offers.size() == 0) {
			throw new Failure("No service offer for this country.");
		}
		// Only the first matching offer is returned. strip already copied it, so removing country
		// leaves data.json's row untouched.
		JsonObject offer = offers.get(0).getAsJsonObject();
		offer.remove("country");
		return offer;
	}

	/**
	 * Rows whose key matches the request's value of the same key (case-insensitive) and, when the
	 * request has updatedAt, rows changed after it; dateFormat writes their updatedAt.
	 */
	private JsonArray rows(Iterable<? extends JsonElement> source, JsonObject body, String key, String dateFormat) {
		// A request without the key matches no row, so the answer is empty.
		String wanted = str(body, key);
		long since = since(body);
		JsonArray found = new JsonArray();
		for (JsonElement element : source) {
			JsonObject row = element.getAsJsonObject();
			if (wanted != null && wanted.equalsIgnoreCase(str(row, key)) && newer(time(row), since)) {
				JsonObject out = strip(row);
				// A row without _t has time 0, so a request carrying updatedAt drops it. When such
				// a row is returned, it keeps whatever updatedAt data.json gave it.
				if (dateFormat != null && row.has("_t")) {
					out.addProperty("updatedAt", format(dateFormat, time(row)));
				}
				found.add(out);
			}
		}
		return found;
	}

	/** Copies of data rows with their "updatedAt" (yyyy-MM-dd HH:mm:ss) read into _t. */
	private List<JsonObject> dated(JsonArray source) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement row : source) {
			rows.add(dated(row.getAsJsonObject()));
		}
		return rows;
	}

	private JsonObject dated(JsonObject row) {
		JsonObject copy = row.deepCopy();
		try {
			// A missing or unparseable updatedAt gives time 0.
			copy.addProperty("_t", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(str(row, "updatedAt")).getTime());
		} catch (ParseException | NullPointerException e) {
			copy.addProperty("_t", 0L);
		}
		// The source updatedAt is removed, so the answer carries only the one rows() writes in its
		// own format.
		copy.remove("updatedAt");
		return copy;
	}

	// ---------------------------------------------------------------- nearby bikers

	private JsonElement postCoordinates(JsonObject body) throws Failure {
		String profile = need(body, "profile_id", "Profile ID is null or empty.");
		try {
			// A non-numeric value gives a 400, and nothing is stored. The profile is not checked
			// against users.
			coordinates.put(profile, new double[] { Double.parseDouble(need(body, "lattitude", "Latitude is null or empty.")),
					Double.parseDouble(need(body, "longitude", "Longitude is null or empty.")) });
		} catch (NumberFormatException e) {
			throw new Failure("Invalid coordinates.");
		}
		return new JsonObject();
	}

	/** Other riders whose last coordinates are within "distance" kilometres, nearest first. */
	private JsonElement nearbyBikers(JsonObject body) throws Failure {
		String me = need(body, "profile_id", "Profile ID is null or empty.");
		// Without a distance field the range is 2000 km.
		double range = Double.parseDouble(str(body, "distance") == null ? "2000" : str(body, "distance"));
		double[] here = coordinates.get(me);
		List<JsonObject> found = new ArrayList<>();
		// A caller that never posted coordinates iterates an empty set and gets an empty list.
		for (Map.Entry<String, double[]> rider : here == null ? Set.<Map.Entry<String, double[]>>of() : coordinates.entrySet()) {
			double km = kilometres(here, rider.getValue());
			// The caller's own entry is skipped. A rider with coordinates but no profile is listed
			// with null name and picture_url.
			if (!rider.getKey().equals(me) && km <= range) {
				JsonObject profile = users.getOrDefault(rider.getKey(), new JsonObject());
				JsonObject biker = new JsonObject();
				biker.addProperty("name", str(profile, "profile_name"));
				biker.addProperty("lattitude", String.valueOf(rider.getValue()[0]));
				biker.addProperty("longitude", String.valueOf(rider.getValue()[1]));
				biker.addProperty("profile_id", rider.getKey());
				biker.addProperty("distance", String.format(Locale.ENGLISH, "%.1f", km));
				biker.addProperty("picture_url", str(profile, "profile_picture_url"));
				found.add(biker);
			}
		}
		// Riders are sorted on the one-decimal text, so 0.96 and 1.04 km both read "1.0" and tie.
		// The sort is stable, so tied riders keep the map's order.
		found.sort((a, b) -> Double.compare(Double.parseDouble(str(a, "distance")), Double.parseDouble(str(b, "distance"))));
		JsonArray answer = new JsonArray();
		found.forEach(answer::add);
		return answer;
	}

	/**
	 * The haversine distance on a sphere of radius 6371 km: points one degree of latitude apart
	 * give 2·6371·asin(sin 0.5°) ≈ 111.2 km.
	 */
	private static double kilometres(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	// ---------------------------------------------------------------- coupons

	/** Gives the rider's coupon still open (unused, at most 14 days old), else issues a new one. */
	private JsonElement getCoupon(JsonObject body) throws Failure {
		String profile = need(body, "param", "Profile ID is null or empty.");
		String today = format("dd-MM-yyyy", now());
		for (JsonObject coupon : coupons) {
			// A coupon dated 14 days before today is still returned; one dated 15 days before is
			// not, and a new code is issued. Expired coupons carry "e", so they never match "N".
			if (profile.equals(str(coupon, "user_id")) && "N".equals(str(coupon, "user_coupanUsed")) && ageInDays(str(coupon, "user_coupanDate")) <= 14) {
				return coupon.deepCopy();
			}
		}
		String code;
		do {
			// 10000000 plus a number in [0, 90000000) gives an eight-digit code from 10000000 to
			// 99999999. It is redrawn until no stored coupon has it under either code field.
			code = String.valueOf(10000000 + random.nextInt(90000000));
		} while (couponCoded(code) != null);
		JsonObject coupon = new JsonObject();
		coupon.addProperty("Coupon_code", code);
		coupon.addProperty("user_coupan", code);
		coupon.addProperty("user_id", profile);
		coupon.addProperty("user_coupanDate", today);
		coupon.addProperty("user_coupanUsed", "N");
		// A request without mobile_number stores JSON null there.
		coupon.addProperty("mobile_number", str(body, "mobile_number"));
		coupons.add(coupon);
		return coupon.deepCopy();
	}

	private JsonElement couponHistory(JsonObject body) throws Failure {
		String profile = need(body, "user_id", "User ID is null or empty.");
		JsonArray found = new JsonArray();
		for (JsonObject coupon : coupons) {
			if (profile.equals(str(coupon, "user_id"))) {
				found.add(coupon.deepCopy());
			}
		}
		return found;
	}

	private JsonElement addCoupon(JsonObject body) throws Failure {
		String code = need(body, "user_coupan", "Coupon code is null or empty.");
		need(body, "user_id", "User ID is null or empty.");
		// A coupon found under either code field gets the request merged over it. An unknown code
		// creates a new coupon.
		JsonObject coupon = couponCoded(code);
		if (coupon == null) {
			coupon = new JsonObject();
			coupon.addProperty("Coupon_code", code);
			coupons.add(coupon);
		}
		merge(coupon, body, Set.of());
		return new JsonObject();
	}

	private JsonElement expireCoupon(JsonObject body) throws Failure {
		JsonObject coupon = couponCoded(need(body, "user_coupan", "Coupon code is null or empty."));
		if (coupon == null) {
			throw new Failure("Coupon does not exist.");
		}
		// The "e" mark makes getCoupon skip this coupon, so the rider's next request issues a
		// fresh one.
		coupon.addProperty("user_coupanUsed", "e");
		return new JsonObject();
	}

	private JsonObject couponCoded(String code) {
		for (JsonObject coupon : coupons) {
			if (code.equals(str(coupon, "user_coupan")) || code.equals(str(coupon, "Coupon_code"))) {
				return coupon;
			}
		}
		return null;
	}

	private static long ageInDays(String date) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
			// Formatting and parsing today's date truncates it to midnight, as the stored date
			// already is, so the difference divides into whole days.
			long today = format.parse(format.format(new Date())).getTime();
			return (today - format.parse(date).getTime()) / 86400000L;
		} catch (ParseException | NullPointerException e) {
			return Long.MAX_VALUE;
		}
	}

	// ---------------------------------------------------------------- third-party and static hosts

	/** graph.facebook.com: a page's posts, or an object's images, for the token data.json names. */
	private Backend.Response graph(Backend.Request request) {
		JsonObject graph = data.getAsJsonObject("graph");
		// The query's access_token must equal graph.access_token in data.json. A missing one fails
		// too, with the 400 error object (type OAuthException, code 190) built below.
		if (!graph.get("access_token").getAsString().equals(request.query.get("access_token"))) {
			return json(400, graphError("Invalid OAuth access token.", "OAuthException", 190));
		}
		// A path "/12345/posts" splits into ["12345", "posts"], and "/12345" into ["12345"].
		String[] parts = request.path.substring(1).split("/");
		JsonObject pages = graph.getAsJsonObject("pages"), objects = graph.getAsJsonObject("objects");
		if (parts.length == 2 && parts[1].equals("posts") && pages.has(parts[0])) {
			JsonObject answer = new JsonObject();
			answer.add("data", pages.get(parts[0]).deepCopy());
			return json(200, answer);
		}
		if (parts.length == 1 && objects.has(parts[0])) {
			JsonObject answer = objects.getAsJsonObject(parts[0]).deepCopy();
			answer.addProperty("id", parts[0]);
			return json(200, answer);
		}
		// Any other shape, or an unknown page or object id, gets this 404.
		return json(404, graphError("Unsupported get request. Object with ID '" + parts[0] + "' does not exist.", "GraphMethodException", 100));
	}

	private static JsonObject graphError(String message, String type, int code) {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		error.addProperty("type", type);
		error.addProperty("code", code);
		JsonObject answer = new JsonObject();
		answer.add("error", error);
		return answer;
	}

	/**
	 * api.twitter.com, a stand-in of Twitter's sign-in (OAuth 1.0a as twitter4j asks for it), not a rebuilt one:
	 * it knows only the account of the system property stub.twitter.account ("id,screen name", the id a number).
	 * Its authorization page redirects to the app's callback with a verifier for that account, or with denied when
	 * none is named; the verifier's access token names that account to verify_credentials. Signatures are not checked.
	 */
	private Backend.Response twitter(Backend.Request request) {
		// OAuth values are gathered from the query, then the Authorization header, then a form
		// body. A later source replaces an earlier value of the same name.
		Map<String, String> oauth = new HashMap<>(request.query);
		// Reads quoted pairs such as oauth_token="a%2Bb", URL-decoded to a+b.
		Matcher header = Pattern.compile("(\\w+)=\"([^\"]*)\"")
				.matcher(request.headers.getOrDefault("authorization", ""));
		while (header.find()) {
			oauth.put(header.group(1), URLDecoder.decode(header.group(2), StandardCharsets.UTF_8));
		}
		// An empty body yields a single empty name with an empty value, which no case reads.
		for (String pair : new String(request.body, StandardCharsets.UTF_8).split("&")) {
			String[] field = pair.split("=", 2);
			oauth.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
					field.length < 2 ? "" : URLDecoder.decode(field[1], StandardCharsets.UTF_8));
		}
		String token = oauth.get("oauth_token");
		switch (request.path) {
		case "/oauth/request_token": {
			String requestToken = Long.toHexString(random.nextLong());
			// Without oauth_callback the callback is "oob".
			twitterCallbacks.put(requestToken, oauth.getOrDefault("oauth_callback", "oob"));
			return form("oauth_token=" + requestToken + "&oauth_token_secret=" + Long.toHexString(random.nextLong())
					+ "&oauth_callback_confirmed=true");
		}
		case "/oauth/authenticate":
		case "/oauth/authorize": {
			// The callback is removed, so each request token can be authorized once.
			String callback = twitterCallbacks.remove(token);
			if (callback == null) {
				return new Backend.Response(403, "text/plain; charset=utf-8", "Invalid request token.".getBytes(StandardCharsets.UTF_8));
			}
			// A property of "12345,rider" gives id 12345 and screen name rider. A missing
			// property, or one without a comma or with a non-numeric id, leads to the denied
			// redirect.
			String[] account = System.getProperty("stub.twitter.account", "").split(",", 2);
			String verifier = Long.toHexString(random.nextLong());
			Backend.Response redirect = new Backend.Response(302, "text/html; charset=utf-8", new byte[0]);
			if (account.length < 2 || !account[0].trim().matches("\\d+")) {
				redirect.headers.put("Location", callback + "?denied=" + token);
			} else {
				twitterVerifiers.put(token, new String[] { verifier, account[0].trim(), account[1].trim() });
				// The verifier is kept under the request token for the access_token call.
				redirect.headers.put("Location", callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			}
			return redirect;
		}
		case "/oauth/access_token": {
			String[] verified = twitterVerifiers.get(token);
			// An unknown token or a wrong verifier gives a 401. On success the entry is removed,
			// so a verifier works once.
			if (verified == null || !verified[0].equals(oauth.get("oauth_verifier"))) {
				return new Backend.Response(401, "text/plain; charset=utf-8", "Invalid request token.".getBytes(StandardCharsets.UTF_8));
			}
			twitterVerifiers.remove(token);
			// The access token starts with the account id and a dash, followed by random hex.
			String accessToken = verified[1] + "-" + Long.toHexString(random.nextLong());
			twitterAccounts.put(accessToken, verified[1] + "," + verified[2]);
			return form("oauth_token=" + accessToken + "&oauth_token_secret=" + Long.toHexString(random.nextLong())
					+ "&user_id=" + verified[1] + "&screen_name=" + verified[2]);
		}
		case "/1.1/account/verify_credentials.json": {
			String account = twitterAccounts.get(token);
			if (account == null) {
				return json(401, twitterError("Invalid or expired token.", 89));
			}
			String[] named = account.split(",", 2);
			JsonObject user = new JsonObject();
			// The id is numeric, because authorization accepted only a numeric id.
			user.addProperty("id", Long.parseLong(named[0]));
			user.addProperty("id_str", named[0]);
			user.addProperty("name", named[1]);
			user.addProperty("screen_name", named[1]);
			return json(200, user);
		}
		default:
			return json(404, twitterError("Sorry, that page does not exist", 34));
		}
	}

	private static JsonObject twitterError(String message, int code) {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		error.addProperty("code", code);
		JsonArray errors = new JsonArray();
		errors.add(error);
		JsonObject answer = new JsonObject();
		answer.add("errors", errors);
		return answer;
	}

	private static Backend.Response form(String body) {
		return new Backend.Response(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/** feed-assets.example and routes.example: files of data.json, uploaded pictures, or the placeholder of a named one. */
	private Backend.Response asset(Backend.Request request) {
		// The last path segment names a file of data.json's assets.
		String name = request.path.substring(request.path.lastIndexOf('/') + 1);
		JsonObject assets = data.getAsJsonObject("assets");
		// Only paths under /assets/ serve data.json text, with a trailing newline.
		if (request.path.startsWith("/assets/") && assets.has(name)) {
			return new Backend.Response(200, "text/plain; charset=utf-8", (assets.get(name).getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
		}
		// Keys include the host, so an upload stored on routes.example is not found on
		// feed-assets.example.
		byte[] uploaded = images.get(request.host + request.path);
		if (uploaded != null) {
			return new Backend.Response(200, "image/png", uploaded);
		}
		if (namedPictures.contains(request.host + request.path)) {
			return new Backend.Response(200, "image/png", placeholder);
		}
		return json(404, error("Not found: " + request.path));
	}

	/** Notes the host and path of each picture URL that the element names, at any depth. */
	private void namePictures(JsonElement element) {
		if (element.isJsonObject()) {
			element.getAsJsonObject().entrySet().forEach(entry -> namePictures(entry.getValue()));
		} else if (element.isJsonArray()) {
			element.getAsJsonArray().forEach(this::namePictures);
		} else if (element.isJsonPrimitive() && element.getAsString().matches("(?i)https?://.+\\.(png|jpe?g)")) {
			// The scheme is dropped, so the http and https forms of a picture both resolve to the
			// same host and path.
			namedPictures.add(element.getAsString().replaceFirst("^(?i)https?://", ""));
		}
	}

	/** Moves Base64 pictures of a profile out of the record and links them by URL. */
	private void keepPictures(JsonObject profile) {
		keepPicture(profile, "profile_picture", "profile_picture_url");
		keepPicture(profile, "profile_cover_picture", "profile_cover_picture_url");
	}

	/** A Base64 picture in field is stored on routes.example and urlField names it. */
	private void keepPicture(JsonObject record, String field, String urlField) {
		String base64 = str(record, field);
		// Empty fields, and values that already start with http, are left as they are.
		if (base64 == null || base64.isEmpty() || base64.startsWith("http")) {
			return;
		}
		// The field is removed before decoding, so invalid Base64 leaves the record with neither
		// the picture nor a new URL.
		record.remove(field);
		try {
			// With sequence at 4, a profile_picture is stored at /images/profile_picture/5.png.
			// The MIME decoder also accepts line-wrapped Base64.
			String path = "/images/" + field + "/" + (++sequence) + ".png";
			images.put("routes.example" + path, Base64.getMimeDecoder().decode(base64));
			record.addProperty(urlField, "http://routes.example" + path);
		} catch (IllegalArgumentException e) {
			System.out.println("backend: " + field + " is not Base64");
		}
	}

	/** Creates the rider's XMPP account on the local prosody (only with -Dbackend.prosody=<its config file>). */
	private void registerChatAccount(String profileId) {
		String config = System.getProperty("backend.prosody");
		if (config == null) {
			return;
		}
		// An "@" in the profile id becomes "#" in the XMPP user name.
		String user = profileId.replace("@", "#");
		try {
			Process process = new ProcessBuilder("prosodyctl", "--config", config, "register", user, CHAT_DOMAIN, CHAT_PASSWORD)
					.redirectErrorStream(true).start();
			String output;
			// Output is read to its end before waitFor, so the process cannot stall on a full pipe
			// while being waited for.
			try (InputStream in = process.getInputStream()) {
				output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			// A timeout or a non-zero exit is only logged. After a timeout, exitValue is not
			// called.
			if (!process.waitFor(30, TimeUnit.SECONDS) || process.exitValue() != 0) {
				System.out.println("backend: prosodyctl register " + user + " failed: " + output.trim());
			}
		} catch (IOException | InterruptedException e) {
			System.out.println("backend: prosodyctl register " + user + " failed: " + e);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** A profile as the managers read it: stored fields, live counts and two badges. */
	private JsonObject profileOf(String id) {
		// An unknown id gives only the id, the counts and the default badges.
		JsonObject profile = users.containsKey(id) ? users.get(id).deepCopy() : new JsonObject();
		profile.addProperty("profile_id", id);
		// Counts are recomputed from the maps on every call. Pending buddy links are not counted.
		int trips = 0, completed = 0, clubCount = 0, buddyCount = 0;
		for (Map<String, JsonObject> members : tripMembers.values()) {
			JsonObject detail = members.get(id);
			trips += detail == null ? 0 : 1;
			completed += detail != null && "completed".equalsIgnoreCase(str(detail, "trip_status")) ? 1 : 0;
		}
		for (Map<String, Long> members : clubMembers.values()) {
			clubCount += members.containsKey(id) ? 1 : 0;
		}
		for (String status : buddies.getOrDefault(id, Map.of()).values()) {
			buddyCount += status.equals("buddy") ? 1 : 0;
		}
		profile.addProperty("profile_trip_count", String.valueOf(trips));
		profile.addProperty("profile_completed_trip_count", String.valueOf(completed));
		profile.addProperty("profile_club_count", String.valueOf(clubCount));
		profile.addProperty("profile_buddy_count", String.valueOf(buddyCount));
		// A missing or non-array badge field, or fewer than two badges, is replaced by the two
		// default badges at level 0.
		if (!profile.has("profile_badges") || !profile.get("profile_badges").isJsonArray() || profile.getAsJsonArray("profile_badges").size() < 2) {
			JsonArray badges = new JsonArray();
			badges.add(gson.fromJson("{\"badge_name\":\"badge_rider\",\"badge_level\":\"0\"}", JsonObject.class));
			badges.add(gson.fromJson("{\"badge_name\":\"badge_sharer\",\"badge_level\":\"0\"}", JsonObject.class));
			profile.add("profile_badges", badges);
		}
		return profile;
	}

	private JsonObject user(String id) throws Failure {
		JsonObject profile = users.get(id);
		if (profile == null) {
			throw new Failure("Profile does not exist.");
		}
		return profile;
	}

	private JsonObject trip(String id) throws Failure {
		JsonObject trip = trips.get(id);
		if (trip == null) {
			throw new Failure("Trip does not exist.");
		}
		return trip;
	}

	private JsonObject club(String id) throws Failure {
		JsonObject club = clubs.get(id);
		if (club == null) {
			throw new Failure("Club does not exist.");
		}
		return club;
	}

	/** The buddy ids of an invitation body: {"buddy_ids":[{"buddy_id":"..."}, ...]}. */
	private static List<String> buddyIds(JsonObject body) throws Failure {
		List<String> ids = new ArrayList<>();
		if (body.has("buddy_ids") && body.get("buddy_ids").isJsonArray()) {
			for (JsonElement invitation : body.getAsJsonArray("buddy_ids")) {
				// Entries that are not objects, or whose buddy_id is missing or empty, are
				// skipped.
				String id = invitation.isJsonObject() ? str(invitation.getAsJsonObject(), "buddy_id") : null;
				if (id != null && !id.isEmpty()) {
					ids.add(id);
				}
			}
		}
		if (ids.isEmpty()) {
			throw new Failure("Buddy list is empty.");
		}
		return ids;
	}

	private static JsonObject invitation(String buddy, String status) {
		JsonObject invitation = new JsonObject();
		invitation.addProperty("buddy_id", buddy);
		invitation.addProperty("invitation_status", status);
		return invitation;
	}

	private static boolean isLeave(String requestType) {
		// "leave", "Left" and "LEAVING" all mean leave. "join", or anything else, means join.
		return requestType.toLowerCase(Locale.ENGLISH).startsWith("le");
	}

	/** Copies the request's non-null fields into the record, except the skipped ones. */
	private static void merge(JsonObject record, JsonObject body, Set<String> skip) {
		for (Map.Entry<String, JsonElement> field : body.entrySet()) {
			// An explicit null cannot clear a stored field. Values are deep-copied so the record
			// shares no objects with the request.
			if (!field.getValue().isJsonNull() && !skip.contains(field.getKey())) {
				record.add(field.getKey(), field.getValue().deepCopy());
			}
		}
	}

	private static boolean contains(String query, JsonObject record, String... keys) {
		for (String key : keys) {
			// The callers pass a query already trimmed and lowered.
			if (lower(str(record, key)).contains(query)) {
				return true;
			}
		}
		return false;
	}

	private static String lower(String text) {
		return text == null ? "" : text.trim().toLowerCase(Locale.ENGLISH);
	}

	private static String str(JsonObject object, String key) {
		JsonElement value = object.get(key);
		// An object or array value reads as null, as if missing. Numbers and booleans come back as
		// text.
		return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
	}

	private static String need(JsonObject object, String key, String message) throws Failure {
		String value = str(object, key);
		// A value that is only whitespace counts as missing. The value is returned untrimmed.
		if (value == null || value.trim().isEmpty()) {
			throw new Failure(message);
		}
		return value;
	}

	private static JsonObject stamp(JsonObject record) {
		// Stamps the record with the current time in milliseconds. _t is internal, and strip
		// removes it before any answer.
		record.addProperty("_t", now());
		return record;
	}

	private static long time(JsonObject record) {
		return record.has("_t") ? record.get("_t").getAsLong() : 0L;
	}

	private static JsonObject strip(JsonObject record) {
		JsonObject copy = record.deepCopy();
		copy.remove("_t");
		return copy;
	}

	/** The request's "updatedAt" (yyyy-MM-dd hh:mm:ss aa, this host's time zone) in ms, or 0. */
	private static long since(JsonObject body) {
		String text = str(body, "updatedAt");
		try {
			// An unparseable value gives 0, which turns the filter off.
			return text == null ? 0L : new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.ENGLISH).parse(text).getTime();
		} catch (ParseException e) {
			return 0L;
		}
	}

	/**
	 * The wall clock. Not System.currentTimeMillis(): Robolectric rewrites that call in the classes
	 * it loads (this one, when a test starts the backend in-process) to its paused clock.
	 */
	private static long now() {
		return new Date().getTime();
	}

	/** Whether a row changed after the request's updatedAt; both count in whole seconds. */
	private static boolean newer(long time, long since) {
		// With time 1500 ms and since 1999 ms, 1 > 1 is false, so the row counts as unchanged. A
		// since of 0 always passes.
		return since == 0 || time / 1000 > since / 1000;
	}

	private static String format(String pattern, long time) {
		// A new SimpleDateFormat is built on each call because the class is not thread-safe. It
		// uses this host's time zone.
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(time));
	}

	private static JsonObject error(String message) {
		JsonObject error = new JsonObject();
		error.add("error_message", new JsonPrimitive(message));
		return error;
	}

	private Backend.Response json(int code, JsonElement body) {
		// Every JSON answer, errors included, goes out as UTF-8 with this content type.
		return new Backend.Response(code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
	}
}
