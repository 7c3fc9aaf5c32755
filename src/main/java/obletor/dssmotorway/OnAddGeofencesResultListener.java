/*
 * Declares an empty interface with no methods for implementers to define.
 */
package obletor.dssmotorway;

public interface OnAddGeofencesResultListener {}
