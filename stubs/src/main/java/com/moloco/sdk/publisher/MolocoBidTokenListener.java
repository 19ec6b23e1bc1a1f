// Stand-in for the Moloco SDK's MolocoBidTokenListener: only the members this project calls.
package com.moloco.sdk.publisher;

public interface MolocoBidTokenListener {
    /** {@code error} is null when the token was made; on error the token is empty. */
    void onBidTokenResult(String bidToken, MolocoAdError.ErrorType error);
}
