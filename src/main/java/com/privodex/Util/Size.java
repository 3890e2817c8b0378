/*
 * Mutable width and height of any Number type, with helpers that pick the shorter or longer side
 * by comparing doubleValue().
 */
package com.privodex.Util;

/**
 * <p>
 *      Generic Size class.<br>
 *      e.g. Integer, Float, etc is allowed in Generic.<br>
 */
public class Size<T extends Number> {
    public T width;
    public T height;
    
    public Size() {
    }
    
    public Size(T w, T h) {
        this.width = w;
        this.height = h;
    }
    
    public Size(Size<T> size) {
        this.width = size.width;
        this.height = size.height;
    }
    
    public void set(T w, T h) {
        this.width = w;
        this.height = h;
    }
    
    /**
     * Both fields must be non-null. On a tie, getShortSide and getLongSide both return width; e.g.
     * 3x3 gives width for each.
     */
    public final T getShortSide() {
        if (this.width.doubleValue() > this.height.doubleValue())
            return this.height;
        else
            return this.width;
    }
    
    public final T getLongSide() {
        if (this.width.doubleValue() < this.height.doubleValue())
            return this.height;
        else
            return this.width;
    }
    
}
