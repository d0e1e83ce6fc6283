/*
 * Holds three strings, xfrq, xflx and xfje, set through setters after the default constructor.
 * Nothing is parsed or validated, so each getter returns null until its setter has been called.
 */
package com.zalmevex.yb.hhxy.model.bean;

import java.io.Serializable;

public class Consumption implements Serializable {
    private String xfrq;
    private String xflx;
    private String xfje;

    public String getXfrq(){
        return xfrq;
    }
    public String getXflx(){
        return xflx;
    }
    public String getXfje(){
        return xfje;
    }

    public void setXfrq(String xfrq){
        this.xfrq=xfrq;
    }
    public void setXflx(String xflx){
        this.xflx=xflx;
    }
    public void setXfje(String xfje){
        this.xfje=xfje;
    }

    @Override
    public String toString() {
        return "Consumption{" +
                "xflx='" + xflx + '\'' +
                ", xfrq='" + xfrq + '\'' +
                ", xfje='" + xfje + '\'' +
                '}';
    }
}
