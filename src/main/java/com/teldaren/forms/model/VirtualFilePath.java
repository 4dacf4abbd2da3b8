package com.teldaren.forms.model;

public final class VirtualFilePath
{
    /**
     * The identifier for the root containing the file.
     */
    private String root;

    /**
     * The identifier for the resource inside the root.
     */
    private String resource;

    /**
     * Creates an instance from the specified information.
     * @param root The root of the file.
     * @param resource The resource inside the root.
     */
    public VirtualFilePath(String root, String resource)
    {
        // Root and resource must both be non-empty, and the root must also pass isValidRoot.
        if(root == null || root.length() == 0)
            throw new IllegalArgumentException(Messages.getMessage("VirtualFilePath.mustSpecifyRoot"));

        if(resource == null || resource.length() == 0)
            throw new IllegalArgumentException(Messages.getMessage("VirtualFilePath.missingResource"));

        if(!isValidRoot(root))
            throw new IllegalArgumentException(Messages.getMessage("VirtualFilePath.invalidRoot"));

        this.root = root;
        this.resource = resource;
    }

    /**
     * Indicates whether the specified string is a valid root identifier.
     * @param str The string to check.
     */
    public static boolean isValidRoot(String str)
    {
        if(str == null)
            throw new IllegalArgumentException(Messages.getMessage("VirtualFilePath.mustSpecifyTestIdentifier"));

        // Word-character groups joined by single spaces, with no space at either end: "my docs"
        // passes, while "my  docs" and " docs" fail.
        return str.matches("^\\w+( \\w+)*$");
    }

    /**
     * Returns the identifier for the root containing the file.
     */
    public final String getRoot()
    {
        return this.root;
    }

    /**
     * Returns the resource inside the root.
     */
    public final String getResource()
    {
        return this.resource;
    }

    @Override
    public final boolean equals(Object very)
    {
        if(very == null) return false;
        if(!(very instanceof VirtualFilePath)) return false;

        VirtualFilePath vfp = (VirtualFilePath)very;
        if(vfp == null) return false;

        // Roots compare case-insensitively; resources compare case-sensitively.
        return this.root.equalsIgnoreCase(vfp.root) && this.resource.equals(vfp.resource);
    }

    @Override
    public final int hashCode()
    {
        // Hashing only the resource keeps equal paths, whose roots may differ in case, on the same
        // hash.
        return this.resource.hashCode();
    }
}
