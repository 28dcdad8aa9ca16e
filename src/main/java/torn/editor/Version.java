package torn.editor;

/**
 * This class holds the specification title, specification version and build
 * number of the <code>torn.editor</code> library.
 * <p>If the specification version is not set in the appropriate manifest file
 * the <code>Version.getLibrarySpecification</code> method returns <code>null</code>.</p>
 * <p>The build number is taken from the implementation version of the
 * <code>torn.editor</code> package. If not set in the
 * appropriate manifest file the <code>Version.getLibraryBuildNumber</code>
 * returns <code>null</code> for the build number.</p>
 */
public final class Version {
    private static final String librarySpecification;
    private static final String libraryBuildNumber;
    
    static {
        // The package is only found if one of its classes has been loaded from a source that
        // defines it, which this class's own loading ensures.
        Package p = Package.getPackage("torn.editor");
        // Both values are null when the manifest does not set them, and the getters return them
        // unchanged.
        librarySpecification = p.getSpecificationVersion();
        libraryBuildNumber   = p.getImplementationVersion();
        System.out.println(p.getSpecificationTitle() + " version " + 
                           librarySpecification + "/"  + libraryBuildNumber);
    } // static
    
    private static int getCompatibilityVersion(int build) {
        
        // Build 64 and below belong to compatibility level 0, everything above to level 1, so
        // builds 64 and 65 never count as compatible with each other.
        if (build <= 64)
            return 0;
        else
            return 1;
    } // getCompatibilityVersion
    
    /**
     * @param requiredBuild - the minimum build of the library
     * @return true if the build of the current library is equal or later of
     * the <code>requiredBuild</code> build.
     */
    public static boolean isCompatibleWith(int requiredBuild) {
        
        int currentBuild;
        try {
            // A null or non-numeric build number throws NumberFormatException, so a library
            // without a manifest build is never reported as compatible.
            currentBuild = Integer.parseInt(libraryBuildNumber);
            if (currentBuild < requiredBuild)
                return false;
            
            // A newer build still fails when it crosses the 64/65 boundary, for example current 70
            // against required 60.
            if (getCompatibilityVersion(currentBuild) != getCompatibilityVersion(requiredBuild))
                return false;
            
        } catch (NumberFormatException e) {
            System.out.println("library build number currupt");
            return false;
        }
        
        return true;
    } // isCompatibleWith
    
    public static String getLibraryBuildNumber() {
        return libraryBuildNumber;
    }
    
    
    public static String getLibrarySpecification() {
        return librarySpecification;
    }
    
}
