/*
 * Has the same envelope shape as AppCommonBeanServer, except that each item's data is one string
 * instead of a list of records; type is still preset to "object".
 */
package com.valvavia.analytics.android.sdk.mode;

import java.io.Serializable;
import java.util.ArrayList;

public class AppCommonBeanServerEncrypt implements Serializable {
/*{
    "type": "object",
    "para": [
        {
            "data": "...",
            "mq": "..."
        }
    ]
}*/
    public String type = "object";
    /**
     * Starts as an empty list, not null.
     */
    public ArrayList<ParaItem> para = new ArrayList<>();

    public static class ParaItem {
        /**
         * Null until setData is called; nothing in this class fills it.
         */
        public String data;
        public String mq;


        public String getData() {
            return data;
        }


        public String getMq() {
            return mq;
        }


        public void setData(String data) {
            this.data = data;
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
