// Stand-in for the ad SDK's ambassador listener (the type m reports its events to).
package com.google.ads;

import android.view.View;

public interface t {
  void a(m ambassador, View bannerView);

  void a(m ambassador);

  void b(m ambassador);

  void c(m ambassador);

  void a(m ambassador, boolean lateView);
}
