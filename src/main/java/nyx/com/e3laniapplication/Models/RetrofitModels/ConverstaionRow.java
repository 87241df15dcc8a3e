/*
 * Serializable row describing one conversation, with every value held as a string. Two rows count
 * as the same conversation when both post_id and sender_name match. equals and hashCode agree on
 * that pair, so duplicate rows collapse in hash-based collections.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import java.io.Serializable;
import java.util.Objects;

public class ConverstaionRow implements Serializable {
    /**
     * No constructor is declared, so every field starts null until its setter runs, and
     * count_unread is text rather than a number.
     */
    private String sender_name, title, last_msg_date, pic, last_sender, post_id,count_unread;

    /**
     * Calls equals on this row's post_id and sender_name, so comparing a row in which either one
     * is null throws NullPointerException. Title, dates, sender and unread count play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConverstaionRow that = (ConverstaionRow) o;
        return post_id.equals(that.post_id) &&
                sender_name.equals(that.sender_name);

    }

    /**
     * Objects.hash accepts null parts, so hashing still works for a row that equals would fail on.
     */
    @Override
    public int hashCode() {
        return Objects.hash(post_id, sender_name);
    }

    public String getPost_id() {
        return post_id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLast_msg_date() {
        return last_msg_date;
    }

    public void setLast_msg_date(String last_msg_date) {
        this.last_msg_date = last_msg_date;
    }

    public String getLast_sender() {
        return last_sender;
    }

    public void setLast_sender(String last_sender) {
        this.last_sender = last_sender;
    }

    public String getCount_unread() {
        return count_unread;
    }

    public void setCount_unread(String count_unread) {
        this.count_unread = count_unread;
    }

}
