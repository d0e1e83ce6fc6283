/*
 * Groups a xnxq string with a list of ResultChild rows, each holding a kcm string and a cj string;
 * both classes are Serializable.
 */
package com.zalmevex.yb.hhxy.model.bean;

import java.io.Serializable;
import java.util.List;

public class StuResultBean implements Serializable{
    private  String  xnxq;
    private List<ResultChild> childData;

    public String getXnxq() {
        return xnxq;
    }

    public void setXnxq(String xnxq) {
        this.xnxq = xnxq;
    }

    public List<ResultChild> getChildData() {
        return childData;
    }

    public void setChildData(List<ResultChild> childData) {
        this.childData = childData;
    }


    /**
     * ResultChild is a non-static inner class, so each one keeps a reference to its enclosing
     * StuResultBean, and serializing a ResultChild also serializes that outer object.
     */
    public class ResultChild implements Serializable{
        private String kcm;
        private String cj;

        public String getKcm() {
            return kcm;
        }

        public void setKcm(String kcm) {
            this.kcm = kcm;
        }

        public String getCj() {
            return cj;
        }

        public void setCj(String cj) {
            this.cj = cj;
        }
    }
}
