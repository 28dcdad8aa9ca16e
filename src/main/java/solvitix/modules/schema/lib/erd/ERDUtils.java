/*
 * Converts diagram titles and type codes into SQL-style names and PostgreSQL column types.
 */
package solvitix.modules.schema.lib.erd;

public final class ERDUtils
   {

	public static String capitalizeAll(String title)
	   {
		// For example, "order item" becomes "ORDER_ITEM".
		return title.toUpperCase().replace(' ', '_');
	   }

	private static String filterFirstCharsUpper(String title)
	   {
		char[] vector = title.toCharArray();
		boolean upper = true;

		// Spaces become underscores, and each word is upper-cased first and lower-cased after, so
		// "ORDER ITEM" gives "Order_Item".
		for (int Index = 0; Index < vector.length; Index++)
		   {
			if ((vector[Index] == ' ') || (vector[Index] == '_'))
			   {
				vector[Index] = '_';
				upper = true;
			   }
			else if (upper)
			   {
				vector[Index] = Character.toUpperCase(vector[Index]);
				upper = false;
			   }
			else vector[Index] = Character.toLowerCase(vector[Index]);
		   }
		return new String(vector);
	   }

	public static String getPostgreSQLType(String type)
	   {
		if (type.equals("blob")) return "bytea";
		if (type.equals("clob")) return "text";

		// The first character picks the type and the rest is its size: "v40" gives "varchar(40)"
		// and "n" gives "numeric".
		switch (type.charAt(0))
		   {
			case 'r':
				return "varchar(" + type.substring(1) + ')';
			case 'v':
				return "varchar(" + type.substring(1) + ')';
			case 'c':
				return "char(" + type.substring(1) + ')';
			case 'd':
				return "date";
			case 'n':
				if (type.length() > 1) return "numeric(" + type.substring(1) + ')';
				else return "numeric";
		   }
		throw new IllegalArgumentException("There is not PostgreSQL type for symbol: " + type);
	   }

	public static String getDefaultRelationName(String destination)
	   {
		// Only a trailing uppercase S is dropped: "ORDERS" gives "Order_Id".
		if (destination.isEmpty()) return "Unknown_Table_Id";
		// Avoid plurals.
		if (destination.charAt(destination.length() - 1) == 'S')
			return filterFirstCharsUpper(destination.substring(0, destination.length() - 1)) + "_Id";
		else return filterFirstCharsUpper(destination) + "_Id";
	   }

   }
