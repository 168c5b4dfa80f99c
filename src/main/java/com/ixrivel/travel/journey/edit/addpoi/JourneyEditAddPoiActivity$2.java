package com.ixrivel.travel.journey.edit.addpoi;

import com.google.gson.reflect.TypeToken;
import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;

import java.util.List;

/**
 * Captures List<PoiAddBean> as a runtime type, so Gson can rebuild a typed list.
 */
class JourneyEditAddPoiActivity$2 extends TypeToken<List<PoiAddBean>> {
   final JourneyEditAddPoiActivity this$0;

   JourneyEditAddPoiActivity$2(JourneyEditAddPoiActivity activity) {
      this.this$0 = activity;
   }
}
