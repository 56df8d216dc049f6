package edu.belsavel.bot.brightobjects;

import edu.belsavel.utilities.ParameterMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

	// A wrapper around Map to hide the complexity of it having keys which
	// are HashMaps.
	public class ResponseTablesMap
	{
		// The actual map.
		private final ParameterMap fResponseTables =
		new ParameterMap();

		/**
		 * The TreeSet sorts the types and drops duplicates. A table whose response type is null
		 * makes add throw NullPointerException.
		 */
		private final Set<String> fResponseTypes =
		new TreeSet<String>();

		/**
		 * Stays null only when the constructor is given null.
		 */
		private FieldResponseTypes fFieldResponseTypes =
		null;

		// Constructor.
		public ResponseTablesMap(Map<HashMap<String, String>, ResponseTableInterface> iTables,
										FieldResponseTypes iFieldResponseTypes)
		{
			// For each entry from the input map...
			for (HashMap<String, String> lKey : iTables.keySet())
			{
				// Put it into ParameterMap.
				fResponseTables.put(lKey, iTables.get(lKey));

				// Put it into the set of response types.
				fResponseTypes.add(iTables.get(lKey).getResponseType());
			}

			// The available set of table response types.
			fFieldResponseTypes = iFieldResponseTypes;
		}

		// Return the set of response tables that match the entries in iKey.
		public final ResponseTableInterface[] getMatchedResponseTables(HashMap<String, String> iKey)
		{
			// Look up the matching tables.
			Map<?, ResponseTableInterface> lMatchedTablesMap = fResponseTables.get(iKey);

			// Look at the values.
			Set<ResponseTableInterface> lMatchedTablesSet = new HashSet<ResponseTableInterface>(lMatchedTablesMap.values());

			// Return the result.
			return(lMatchedTablesSet.toArray(new ResponseTableInterface[0]));
		}

		// Return the set of unique response types.
		public final String[] getResponseTypes()
		{
			// The result is in ascending string order with no duplicates.
			return(fResponseTypes.toArray(new String[0]));
		}

		// Return the set of response field types.
		public final String[] getFieldResponseTypes()
		{
			// Throws NullPointerException if the constructor was given null field response types.
			return(fFieldResponseTypes.getFieldResponseTypes());
		}

		/** Returns a description of the map. */
		@Override
		public String toString()
		{
			return("ResponseTablesMap (there is more info): " + fResponseTables.toString());
		}
	}
