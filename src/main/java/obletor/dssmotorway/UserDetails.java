/*
 * Holds one public, mutable username string that any code can read or replace.
 */
package obletor.dssmotorway;

public class UserDetails {
    public String Username;
}
