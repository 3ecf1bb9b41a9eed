package itc.booking.mars.activites;

/**
 * The standard trip-tracking screen. It is the same screen as ActivityTrackForDisabled (same
 * extras, layout and API calls); the separate class keeps its own name for deep-link routing.
 */
public class ActivityTrack extends ActivityTrackForDisabled {
}
