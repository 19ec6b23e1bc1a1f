// Stand-in for the Criteo SDK's BidResponseListener: only the members this project calls.
package com.criteo.publisher;

public interface BidResponseListener {
    void onResponse(Bid bid);
}
