/*
 * Converts each command-line path in turn with one shared Process; the first exception prints its
 * trace and stops the remaining files.
 */
package minozo;

public class MinoZo {

	public static void main(String[] args) {
		try
		{
			if (args.length > 0)
			{
				Process p = new Process();
				for (String f: args){
					p.convert(f);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
