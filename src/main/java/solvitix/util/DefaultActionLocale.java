/*
 * Builds action texts from localized resources by appending fixed suffixes to a prefix; for
 * example, the prefix "x" gives the keys "x.creation", "x.confirm-delete" and so on.
 */
package solvitix.util;

import palio.application.util.ActionLocale;

public class DefaultActionLocale implements ActionLocale
{
    private final String prefix;


    public DefaultActionLocale (String prefix)
    {
    	this.prefix = prefix;
	}


    public String confirmItemDeletion (String object)
    {
        // The object's name is passed as a parameter to the confirmation text.
        return Language.getText (prefix + ".confirm-delete", object);
    }


    public String confirmItemsDeletion ()
    {
        return Language.getText (prefix + ".confirm-many-delete");
    }


    public String creation ()
    {
        return Language.getText (prefix + ".creation");
    }


    public String edition ()
    {
        return Language.getText (prefix + ".edition");
    }


    public String deletion ()
    {
        return Language.getText (prefix + ".deletion");
    }
}
