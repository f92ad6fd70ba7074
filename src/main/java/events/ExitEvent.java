package events;

/** Asks the open screens to close, leaving the app. */
public class ExitEvent {
}
