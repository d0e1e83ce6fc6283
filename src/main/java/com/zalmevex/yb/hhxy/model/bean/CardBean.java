/*
 * Plain holder for a card record with a status, a page count, an overage string and a
 * YhEcardxfjlbs string. It is filled either all at once by the four-argument constructor or field
 * by field through setters after the empty constructor, and toString prints all four fields.
 */
package com.zalmevex.yb.hhxy.model.bean;

import java.io.Serializable;

public class CardBean implements Serializable{
    private String status;
    /**
     * totalPage is the only numeric field; the other values stay the strings they arrive as, so
     * nothing is parsed or checked here.
     */
    private int totalPage;
    private String overage;
    private String YhEcardxfjlbs;

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public CardBean(String status,int totalPage,String overage,String YhEcardxfjlbs){
        this.status=status;
        this.totalPage=totalPage;
        this.overage=overage;
        this.YhEcardxfjlbs=YhEcardxfjlbs;
    }

    public CardBean(){

    }

    public String getStatus(){
        return status;
    }
    public String getOverage(){
        return overage;
    }
    public String getYhEcardxfjlbs(){
        return YhEcardxfjlbs;
    }
    public void setStatus(String status){
        this.status=status;
    }
    public void setOverage(String overage){
        this.overage=overage;
    }
    public void setYhEcardxfjlbs(String YhEcardxfjlbs){
        this.YhEcardxfjlbs=YhEcardxfjlbs;
    }


    @Override
    public String toString() {
        return "CardBean{" +
                "status='" + status + '\'' +
                ", totalPage='" + totalPage + '\'' +
                ", overage='" + overage + '\'' +
                ", YhEcardxfjlbs='" + YhEcardxfjlbs + '\'' +
                '}';
    }
}
