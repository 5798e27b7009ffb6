/*
 * Reports an illegal coverage item index, recording class, method, coverage name, coverage size
 * and the index used as strings.
 */
package telrario.lang;

public class IllegalCoverageItemException extends RuntimeTestException
{
	public IllegalCoverageItemException(String p_class, String p_method, String p_coverage, int p_size, int p_index)
	{	
		super(	"Illegal index of coverage item used",
				new String[]{"class","method","coverage","size","index used"},
				new String[]{p_class,p_method,p_coverage,""+p_size,""+p_index});
	}
}
