/*
 * Groups the Gson request and response bodies used for friend features. The outer class holds
 * request and friend ids and a status code, and each nested static class models one payload: email
 * or id lists to send, single Facebook or Twitter ids, and the REQUEST_PARSE response. That
 * response's Data holds a requests list and a friends list, and each entry in them embeds a User
 * under friend.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

import java.util.List;

public class FriendRequest extends BaseModel {

    @Expose
    public int     id;

    @Expose
    public int   request_id;

    @Expose
    public int   friend_id;

    @Expose
    public int     code;

    /**
     * Built in code from a User, a friend flag and a request id; it declares no no-argument
     * constructor.
     */
    public static class FRIEND_GET extends BaseModel{
        @Expose
        public User user;

        @Expose
        public boolean isFriend;

        @Expose
        public int request_id;

        public FRIEND_GET( User user, boolean isFriend, int request_id ){
            this.user = user;
            this.isFriend = isFriend;
            this.request_id = request_id;
        }
    }
    public static class postEmailFriend extends BaseModel{

        @Expose
        public List<String> emails;
    }

    public static class postFaceBook extends BaseModel{

        @Expose
        public List<String> data;
    }
    public static class FBParse extends BaseModel{
        @Expose
        public List<String> facebook_ids;
    }
    public static class FaceBook extends BaseModel{

        @Expose
        public String facebook_id;
    }

    public static class posRequest extends BaseModel{

        @Expose
        public List<requestEmail> requestEmails;
    }
    /**
     * requestEmail and friendEmail declare the same two fields with the same names, so the two
     * types serialize to identical JSON.
     */
    public static class requestEmail extends BaseModel{

        @Expose
        public String friend_email;

        @Expose
        public int friend_id;
    }
    public static class requestFriend extends BaseModel{

        @Expose
        public List<Friend> data;
    }
    public static class TWParse extends BaseModel{
        @Expose
        public List<String> twitter_ids;
    }
    public static class Twitter extends BaseModel{

        @Expose
        public String twitter_id;
    }

    public static class friendEmail extends BaseModel{

        @Expose
        public String friend_email;

        @Expose
        public int friend_id;
    }

    /**
     * Response envelope made of a status code plus a Data object holding both lists.
     */
    public static class REQUEST_PARSE extends BaseModel{

        @Expose
        public int code;

        @Expose
        public Data data;

    }

    public static class Data extends BaseModel {

        @Expose
        public List<request> requests;

        @Expose
        public List<friend> friends;
    }

    /**
     * Each request entry carries its own id, the two user ids and the embedded friend User.
     */
    public static class request extends BaseModel {

        @Expose
        public int id;

        @Expose
        public int user_id;

        @Expose
        public int friend_id;

        @Expose
        public User friend;

    }
    public static class friend  extends BaseModel {

        @Expose
        public int id;

        @Expose
        public User friend;

    }
}
