/*
 * Binds Wrapper to User, giving a code plus a single User in data.
 */
package uk.co.calreno.hackmeter.model;

public class UserParser extends Wrapper<User> {
}
