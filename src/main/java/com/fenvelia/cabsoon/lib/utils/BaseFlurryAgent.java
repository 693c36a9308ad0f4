/*
 * Wraps the Flurry analytics SDK behind static calls so screens can record sessions and named
 * user-action events. init stores the API key in a static field that start later passes to
 * FlurryAgent.onStartSession, so init must run before the first start or the session opens with a
 * null key. start and stop bracket a session for a given Context. Each log method posts one fixed
 * event name, and some also send a String-to-String parameter map built fresh on every call.
 * Passenger and driver methods reuse many of the same event names, so the event name alone does
 * not tell the two roles apart.
 */
package com.fenvelia.cabsoon.lib.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class BaseFlurryAgent {
	/**
	 * Shared by every start call; it stays null until init runs, and a later init affects only
	 * sessions started after it.
	 */
	private static String apiKey;

	public static void init(String apiKey) {
		BaseFlurryAgent.apiKey = apiKey;
	}

	/**
	 * Opens a session with the key stored by init; pair each call with stop on the same Context so
	 * the session is closed.
	 */
	public static void start(Context context) {
		FlurryAgent.onStartSession(context, apiKey);
	}

	public static void stop(Context context) {
		FlurryAgent.onEndSession(context);
	}

	/**
	 * The parameter map only holds strings, so newUser is sent as the text "true" or "false"; the
	 * driver's logDriverStart posts the same "begin" name without this parameter.
	 */
	public static void logPassengerStart(boolean newUser) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("new_user", newUser ? "true" : "false");
		FlurryAgent.logEvent("begin", param);
	}

	/**
	 * Same event name as logDriverReadTermsOfService, and the privacy-policy events below likewise
	 * share one name across both roles.
	 */
	public static void logPassengerReadTermsOfService() {
		FlurryAgent.logEvent("read_terms_of_service");
	}

	public static void logPassengerReadPrivacyPolicy() {
		FlurryAgent.logEvent("read_privacy_policy");
	}

	/**
	 * The checkbox flag is sent even when false, so both declined and accepted submissions land
	 * under the one "accept_policies" event.
	 */
	public static void logPassengerAcceptPolicies(boolean checked) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("checked", checked ? "true" : "false");
		FlurryAgent.logEvent("accept_policies", param);
	}

	/**
	 * Success and failure share one event name and differ only in the success parameter, so both
	 * outcomes of the step are counted together and split by that value.
	 */
	public static void logPassengerConfirmRegistration(boolean success) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("success", success ? "true" : "false");
		FlurryAgent.logEvent("confirm_registration", param);
	}

	public static void logPassengerConfirmSMS(boolean success) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("success", success ? "true" : "false");
		FlurryAgent.logEvent("confirm_sms_code", param);
	}

	public static void logPassengerLoadedMap() {
		FlurryAgent.logEvent("loaded_map");
	}

	/**
	 * Later and now modes are logged as two separate parameterless events rather than one event
	 * with a mode parameter.
	 */
	public static void logPassengerSelectLater() {
		FlurryAgent.logEvent("select_later_mode");
	}

	public static void logPassengerSelectNow() {
		FlurryAgent.logEvent("select_now_mode");
	}

	public static void logPassengerSelectDestinationLocation() {
		FlurryAgent.logEvent("go_to_destination_selection");
	}

	public static void logPassengerSelectStartLocation() {
		FlurryAgent.logEvent("go_to_start_location_selection");
	}

	public static void logPassengerSelectScheduleDate() {
		FlurryAgent.logEvent("select_schedule_date");
	}

	public static void logPassengerSelectScheduleTime() {
		FlurryAgent.logEvent("select_schedule_time");
	}

	/**
	 * Like the later-booking event below, the outcome goes in "success" instead of in a separate
	 * failure event.
	 */
	public static void logPassengerBookNow(boolean success) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("success", success ? "true" : "false");
		FlurryAgent.logEvent("book_taxi_now", param);
	}

	public static void logPassengerBookLater(boolean success) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("success", success ? "true" : "false");
		FlurryAgent.logEvent("book_taxi_later", param);
	}

	public static void logPassengerBackFromMap() {
		FlurryAgent.logEvent("back_from_map");
	}

	/**
	 * The raw search text becomes the parameter value; a null term is stored in the map as null,
	 * since HashMap accepts null values.
	 */
	public static void logPassengerSearchFourSquare(String searchTerm) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("search_terms", searchTerm);
		FlurryAgent.logEvent("place_search_foursquare", param);
	}

	/**
	 * Uses the same "search_terms" key as the Foursquare search, so only the event name
	 * distinguishes the two place sources.
	 */
	public static void logPassengerSearchGoogle(String searchTerm) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("search_terms", searchTerm);
		FlurryAgent.logEvent("place_search_google", param);
	}

	/**
	 * Logs "type" as "start_location" when the picked place is the start location and as
	 * "destination" otherwise.
	 */
	public static void logPassengerSearchSelected(String source, boolean isStartLocation) {
		Map<String, String> param = new HashMap<String, String>();
		// The caller's source string is passed through unchanged, next to the start-or-destination
		// type.
		param.put("source", source);
		param.put("type", (isStartLocation ? "start_location" : "destination"));
		FlurryAgent.logEvent("place_selected", param);
	}

	public static void logPassengerSearchMapPicker() {
		FlurryAgent.logEvent("place_search_map");
	}

	public static void logPassengerBackFromPlaces() {
		FlurryAgent.logEvent("back_from_places");
	}

	public static void logPassengerBackFromPlaceMap() {
		FlurryAgent.logEvent("back_from_place_map");
	}

	public static void logPassengerSelectDriver() {
		FlurryAgent.logEvent("select_driver");
	}

	/**
	 * The name is sent exactly as given, so differently spelled names show up as different values.
	 */
	public static void logPassengerSelectCoop(String name) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("name", name);
		FlurryAgent.logEvent("select_cooperative", param);
	}

	public static void logPassengerBackFromDrivers() {
		FlurryAgent.logEvent("back_from_drivers");
	}

	public static void logPassengerAddFavoritePlace() {
		FlurryAgent.logEvent("add_favorite_place");
	}

	public static void logPassengerRemoveFavoritePlace() {
		FlurryAgent.logEvent("remove_favorite_place");
	}

	public static void logPassengerConfirmTaxiBooking() {
		FlurryAgent.logEvent("confirm_taxi_booking");
	}

	public static void logPassengerBackFromBookingDetails() {
		FlurryAgent.logEvent("back_from_booking_details");
	}

	/**
	 * Overloaded by the parameterless logPassengerFinish further down; both post "finish", and
	 * only this one adds a type parameter.
	 */
	public static void logPassengerFinish(String type) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("type", type);
		FlurryAgent.logEvent("finish", param);
	}

	public static void logPassengerBookingTimeOut(String source) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("source", source);
		FlurryAgent.logEvent("booking_timeout", param);
	}

	/**
	 * The state string comes from the caller unchanged, so cancellations can be split by whatever
	 * state values callers report.
	 */
	public static void logPassengerCancelTrip(String state) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("state", state);
		FlurryAgent.logEvent("cancel_trip", param);
	}

	public static void logPassengerCallDriver() {
		FlurryAgent.logEvent("call_driver");
	}

	public static void logPassengerGetOnTaxi() {
		FlurryAgent.logEvent("get_on_taxi");
	}

	/**
	 * One event carries both the share type and whether it worked, so the outcome can be split per
	 * share type.
	 */
	public static void logPassengerShareTrip(String type, boolean success) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("type", type);
		param.put("success", success ? "true" : "false");
		FlurryAgent.logEvent("share_trip", param);
	}

	public static void logPassengerNotShareTrip() {
		FlurryAgent.logEvent("not_share_trip");
	}

	public static void logPassengerOpenRatingDialog() {
		FlurryAgent.logEvent("open_rating_dialog");
	}

	public static void logPassengerAddFavoriteDriver() {
		FlurryAgent.logEvent("add_favorite_driver");
	}

	/**
	 * Same event name as logPassengerMenuRemoveFavoriteDriver, which adds a source parameter; this
	 * one sends none.
	 */
	public static void logPassengerRemoveFavoriteDriver() {
		FlurryAgent.logEvent("remove_favorite_driver");
	}

	public static void logPassengerRateDriver(boolean success) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("success", success ? "true" : "false");
		FlurryAgent.logEvent("rate_driver", param);
	}

	public static void logPassengerCallOperator() {
		FlurryAgent.logEvent("call_operator");
	}

	/**
	 * Posts "finish" with no parameters, unlike the overload taking a type.
	 */
	public static void logPassengerFinish() {
		FlurryAgent.logEvent("finish");
	}

	/**
	 * Passenger menu openings carry a source, while logDriverMenuOpen posts the same "open_menu"
	 * name without one.
	 */
	public static void logPassengerMenuOpen(String source) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("source", source);
		FlurryAgent.logEvent("open_menu", param);
	}

	public static void logPassengerMenuClose() {
		FlurryAgent.logEvent("close_menu");
	}

	public static void logPassengerMenuUserProfile() {
		FlurryAgent.logEvent("menu_user_profile");
	}

	public static void logPassengerBookingHistory() {
		FlurryAgent.logEvent("menu_bookings_history");
	}

	public static void logPassengerMenuFavoriteDrivers() {
		FlurryAgent.logEvent("menu_favorite_drivers");
	}

	public static void logPassengerMenuPromotions() {
		FlurryAgent.logEvent("menu_promotions");
	}

	public static void logPassengerMenuAbout() {
		FlurryAgent.logEvent("menu_about");
	}

	public static void logPassengerMenuShare() {
		FlurryAgent.logEvent("menu_share");
	}

	public static void logPassengerMenuRate() {
		FlurryAgent.logEvent("menu_rate");
	}

	public static void logPassengerMenuSoftwareTerms() {
		FlurryAgent.logEvent("menu_software_terms");
	}

	public static void logPassengerMenuTermsAndConditions() {
		FlurryAgent.logEvent("menu_terms_and_conditions");
	}

	/**
	 * The event name is "sign_out" rather than a menu_ prefixed name, the same name
	 * logDriverMenuSignout uses.
	 */
	public static void logPassengerMenuSignout() {
		FlurryAgent.logEvent("sign_out");
	}

	/**
	 * Reuses "remove_favorite_driver" with a source parameter; the parameterless
	 * logPassengerRemoveFavoriteDriver posts that same name.
	 */
	public static void logPassengerMenuRemoveFavoriteDriver(String source) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("source", source);
		FlurryAgent.logEvent("remove_favorite_driver", param);
	}

	public static void logDriverStart() {
		FlurryAgent.logEvent("begin");
	}

	public static void logDriverReadTermsOfService() {
		FlurryAgent.logEvent("read_terms_of_service");
	}

	public static void logDriverReadPrivacyPolicy() {
		FlurryAgent.logEvent("read_privacy_policy");
	}

	/**
	 * The login outcome is sent as the text "true" or "false" under "success".
	 */
	public static void logDriverLogin(boolean success) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("success", success ? "true" : "false");
		FlurryAgent.logEvent("login", param);
	}

	public static void logDriverBackFromMap() {
		FlurryAgent.logEvent("back_from_map");
	}

	public static void logDriverCallOperator() {
		FlurryAgent.logEvent("call_operator");
	}

	/**
	 * Incoming, accepted, rejected, timed-out and cancelled trips each get their own parameterless
	 * event, so a trip's path is read from the sequence of names.
	 */
	public static void logDriverIncomingTrip() {
		FlurryAgent.logEvent("incoming_trip");
	}

	public static void logDriverAcceptTrip() {
		FlurryAgent.logEvent("accept_trip");
	}

	public static void logDriverRejectTrip() {
		FlurryAgent.logEvent("reject_trip");
	}

	public static void logDriverTripTimeout() {
		FlurryAgent.logEvent("trip_timeout");
	}

	public static void logDriverTripCancelled() {
		FlurryAgent.logEvent("trip_cancelled");
	}

	public static void logDriverTripRejected() {
		FlurryAgent.logEvent("trip_rejected");
	}

	public static void logDriverCallPassenger() {
		FlurryAgent.logEvent("call_passenger");
	}

	public static void logDriverPickupPassenger() {
		FlurryAgent.logEvent("pick_up_passenger");
	}

	public static void logDriverReachDestination() {
		FlurryAgent.logEvent("reach_destination");
	}

	public static void logDriverMenuOpen() {
		FlurryAgent.logEvent("open_menu");
	}

	public static void logDriverMenuClose() {
		FlurryAgent.logEvent("close_menu");
	}

	public static void logDriverMenuUserProfile() {
		FlurryAgent.logEvent("menu_user_profile");
	}

	public static void logDriverMenuBookingHistory() {
		FlurryAgent.logEvent("menu_bookings_history");
	}

	public static void logDriverMenuBonus() {
		FlurryAgent.logEvent("menu_bonus");
	}

	public static void logDriverMenuAbout() {
		FlurryAgent.logEvent("menu_about");
	}

	public static void logDriverMenuShare() {
		FlurryAgent.logEvent("menu_share");
	}

	public static void logDriverMenuRate() {
		FlurryAgent.logEvent("menu_rate");
	}

	public static void logDriverMenuSoftwareTerms() {
		FlurryAgent.logEvent("menu_software_terms");
	}

	public static void logDriverMenuTermsAndConditions() {
		FlurryAgent.logEvent("menu_terms_and_conditions");
	}

	public static void logDriverMenuSignout() {
		FlurryAgent.logEvent("sign_out");
	}

	public static void logDriverStartx() {
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Author", "John Q");
		articleParams.put("User_Status", "Registered");
		FlurryAgent.logEvent("Article_Read", articleParams);
	}
}
