// Stand-in for the SuperAwesome SDK's SAInterface: only the members this project calls.
package tv.superawesome.sdk.publisher;

public interface SAInterface {
    void onEvent(int placementId, SAEvent event);
}
