/*
 * Static lookup of localized texts from the "solvitix/text/application" bundle. Both getText forms
 * fall back to returning the key itself when lookup fails, and they report the failure through
 * DesignerLogger with the key and the default locale. A missing text therefore appears in the UI
 * as its key instead of raising an exception.
 */
package solvitix.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static access to the "solvitix/text/application" bundle for the default locale, loaded once
 * when the class is first used.
 */
public class Language
{
    //==========================================================================
    //  Constructor
    //==========================================================================
    
    private Language() {}
    
    
    //==========================================================================
    //  Interfaces
    //==========================================================================
    
    private static final ResourceBundle bundle =                                    
            ResourceBundle.getBundle( "solvitix/text/application" );
            
    
    /**
     * A key absent from the bundle logs a "bundle-missing" warning and returns the key;
     * getText("a.b") with no entry yields "a.b".
     */
    public static String getText( String name )
    {
        try
        {
            return bundle.getString( name );
        }
        catch( MissingResourceException error )
        {
            warn( "bundle-missing", name );
            return name;
        }
    }
    
    
    /**
     * Parameters fill {0}, {1}, ... through MessageFormat, so "{0} of {1}" with "2 KB" and "10 KB"
     * gives "2 KB of 10 KB". A malformed pattern is logged as "bundle-invalid", and in both
     * failure cases the key is returned.
     */
    public static String getText( String name, String... params )
    {
        try
        {
            return MessageFormat.format( bundle.getString( name ), (Object[])params );
        }
        catch( MissingResourceException error )
        {
            warn( "bundle-missing", name );
        }
        catch( IllegalArgumentException error)
        {
            warn( "bundle-invalid", name );
        }
        
        return name;
    }
    
    
    //==========================================================================
    //  Tools
    //==========================================================================
    
    private static void warn( String type, String name )
    {
        // The reported resource joins bundle and key with ':', for example
        // "solvitix/text/application:a.b".
        DesignerLogger.feedback( type, 
                                "solvitix/text/application" + ':' + name,
                                Locale.getDefault().toString() );
    }
    
    
    //==========================================================================
    //  Fields
    //==========================================================================

    public static final String SPACE = " ";
    
}
