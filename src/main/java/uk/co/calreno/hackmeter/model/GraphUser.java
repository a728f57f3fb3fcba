/*
 * Holds a friend's id and name as two public fields, set directly.
 */
package uk.co.calreno.hackmeter.model;

/**
 * A Facebook friend.
 */
public class GraphUser {

    public String id;

    public String name;
}
