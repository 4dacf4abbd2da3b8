package com.teldaren.forms.model;

/**
 * Describes the current user, as a form's script asks for it.
 */
public final class ConnectionInfo
{
    /**
     * The user's first name.
     */
    public String firstName;
    
    /**
     * The user's last name.
     */
    public String lastName;
    
    /**
     * The user's login name.
     */
    public String userName;
    
    /**
     * The user's e-mail address.
     */
    public String email;

    /**
     * The user's phone number.
     */
    public String phone;
}
