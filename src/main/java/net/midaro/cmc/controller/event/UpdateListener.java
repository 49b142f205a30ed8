/*
 * Callback interface receiving a value's previous and new state together.
 */
package net.midaro.cmc.controller.event;

public interface UpdateListener<T> {
    void valueChanged(T oldValue, T newValue);
}
