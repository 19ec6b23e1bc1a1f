// Stand-in for the SuperAwesome SDK's SAEvent: only the members this project calls.
package tv.superawesome.sdk.publisher;

public enum SAEvent {
    adLoaded,
    adEmpty,
    adFailedToLoad,
    adShown,
    adFailedToShow,
    adClicked,
    adEnded,
    adClosed
}
