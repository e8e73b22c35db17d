/*
 * Plain holder of integer search statistics, set through setters and read through getters, with no
 * logic of its own. Every counter starts at zero.
 */
package com.alnerex.egov.search.model;

public class Stat {
    private int index; //文档数
    private int text; //文档类型
    /**
     * file, img, doc and biz are bare counters with no checks, and any int, negative included, is
     * accepted.
     */
    private int file;
    private int img;
    private int doc;
    private int biz;
    private int cat; //业务类型
    private int search; //搜索次数

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getText() {
        return text;
    }

    public void setText(int text) {
        this.text = text;
    }

    public int getFile() {
        return file;
    }

    public void setFile(int file) {
        this.file = file;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public int getDoc() {
        return doc;
    }

    public void setDoc(int doc) {
        this.doc = doc;
    }

    public int getBiz() {
        return biz;
    }

    public void setBiz(int biz) {
        this.biz = biz;
    }

    public int getCat() {
        return cat;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    public int getSearch() {
        return search;
    }

    public void setSearch(int search) {
        this.search = search;
    }
}
