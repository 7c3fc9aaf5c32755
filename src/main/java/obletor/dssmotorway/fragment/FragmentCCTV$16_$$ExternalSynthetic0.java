/*
 * Declares an empty public class with no fields or methods.
 */
package obletor.dssmotorway.fragment;

public class FragmentCCTV$16_$$ExternalSynthetic0 {
}
