/*
 * Pairs a data string with a list of Consumption entries. The only constructor needs both, and the
 * list is kept by reference, so later changes to the caller's list show through getConsumption.
 */
package com.zalmevex.yb.hhxy.model.bean;

import java.io.Serializable;
import java.util.List;

public class EcardBean implements Serializable{
    private String data;
    private List<Consumption> consumption;

    public EcardBean(String data,List<Consumption> consumption){
        this.data=data;
        this.consumption=consumption;
    }
    public String getData(){
        return data;
    }
    public List<Consumption> getConsumption(){
        return consumption;
    }
    public void setData(String data){
        this.data=data;
    }
    public void setConsumption(List<Consumption> consumption){
        this.consumption=consumption;
    }


}
