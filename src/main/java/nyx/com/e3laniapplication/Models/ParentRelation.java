/*
 * Links a child relation id to a parent id p with a local count. getP/setP and getPar/setPar both
 * read and write the same field p.
 */
package nyx.com.e3laniapplication.Models;

public class ParentRelation {
    private int id;
    private int p;
    private int localcount;


    public ParentRelation(int id, int p, int localcount) {
        this.id = id;
        this.p = p;
        this.localcount=localcount;
    }

    public int getP() {
        return p;
    }

    public void setP(int p) {
        this.p = p;
    }

    public int getLocalcount() {
        return localcount;
    }

    public void setLocalcount(int localcount) {
        this.localcount = localcount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Gives the same value as getP; Category uses this name when it matches parents.
     */
    public int getPar() {
        return p;
    }

    public void setPar(int p) {
        this.p = p;
    }
}
