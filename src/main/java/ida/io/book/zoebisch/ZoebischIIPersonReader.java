/*
 * Person reader for the second volume; only the band number 2 and the id prefix "ZBII" differ from
 * its base.
 */
package ida.io.book.zoebisch;

import ida.io.book.Line;

import java.util.List;

public class ZoebischIIPersonReader extends ZoebischPersonReader {

	public ZoebischIIPersonReader(List<Line> lines, int id) {
		super(lines, id);
	}

	@Override
	protected int getBandNr() {
		return 2;
	}

	@Override
	protected String getPrefix() {
		return "ZBII";
	}

}
