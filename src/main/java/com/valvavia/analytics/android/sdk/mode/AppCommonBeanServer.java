/*
 * Holds a request envelope: a type string preset to "object" plus a list of items, each pairing a
 * list of AppBaseBeanV2 records with an mq string.
 */
package com.valvavia.analytics.android.sdk.mode;

import java.io.Serializable;
import java.util.ArrayList;

public class AppCommonBeanServer implements Serializable {
/*{
    "type": "object",
    "para": [
        {
            "data": [
                {

                }
            ],
            "mq": "..."
        }
    ]
}*/
    public String type = "object";
    /**
     * Starts as an empty list rather than null, so getPara callers can add items at once.
     */
    public ArrayList<ParaItem> para = new ArrayList<>();

    public static class ParaItem {
        public ArrayList<AppBaseBeanV2> data = new ArrayList<>();
        public String mq;

        public ArrayList<AppBaseBeanV2> getData() {
            return data;
        }

        public void setData(ArrayList<AppBaseBeanV2> appBaseBeanV2s) {
            // Keeps the caller's list itself, so later changes to that list show here.
            data = appBaseBeanV2s;
        }

        public String getMq() {
            return mq;
        }

        public void setMq(String mq) {
            this.mq = mq;
        }
    }

    public ArrayList<ParaItem> getPara() {
        return para;
    }

    public void setPara(ArrayList<ParaItem> para) {
        this.para = para;
    }


}
