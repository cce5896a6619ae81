// Stand-in for Facebook Audience Network (com.facebook.ads.Ad).
// The stand-in serves no ads.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
