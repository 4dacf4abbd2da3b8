package com.teldaren.forms.model;

/**
 * Describes a connection.
 */
public final class ConnectionInfo
{
    /**
     * The connection label.
     */
    public String label;
    
    /**
     * The URL for the connection.
     */
    public String url;
    
    /**
     * The name of the user, or {@code null} if none provided.
     */
    public String user;
    
    /**
     * The password, or {@code null} if none provided.
     */
    public String password;

    /**
     * A stored auth token, or {@code null} if not used.
     */
    public String token;
}
