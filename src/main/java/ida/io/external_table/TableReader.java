/*
 * Contract for reading an external table as raw cells or beans.
 */
package ida.io.external_table;

import ida.data.IDABean;

public interface TableReader<B extends IDABean> {

	String[][] readTable();
	B[] readBeans();
	
	
}
