/*
 * Declares a one-method callback that receives a value of type T.
 */
package obletor.dssmotorway;

public interface Workable<T> {
    void work(T value);
}
