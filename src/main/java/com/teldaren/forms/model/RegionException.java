/*
 * Unchecked exception carrying only a message, usable only within this package.
 */
package com.teldaren.forms.model;

final class RegionException extends RuntimeException{

    public RegionException(String message){
        super(message);
    }
}
