/*
 * Opens a modal Swing dialog listing differences between external beans and stored IDA beans, so
 * the user can pick which values to take over into the stored ones; chosen differences are
 * applied, their beans saved, and one SynchronizeInformation per saved bean is recorded. The
 * static entry points get a synchronizer from IDABeanSynchronizerFactory by the source bean's
 * class and call an instance method. That method fills the shared fields diffs, diffMap and
 * diffAmount, loads each target bean, then builds the dialog whose buttons and popup work on those
 * fields. Because the dialog is modal, the call blocks until the dialog is disposed, and only then
 * are the recorded results returned. overtakeRecommendedData applies recommended differences
 * directly, without any dialog.
 */
package ida.data.synchronizer;

import ida.base.IDAIcons;
import ida.base.IDAStringOperations;
import ida.base.ReleaseInfos;
import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.IDABeans;
import ida.gui.base_components.BooleanCellEditor;
import ida.gui.base_components.BooleanTableCellRenderer;
import ida.gui.persistent_objects.DataLoaderListener;
import ida.gui.persistent_objects.instruments.ImportOperation;
import ida.gui.persistent_objects.instruments.ImportTable;
import ida.gui.persistent_objects.instruments.ImportTableModel;
import ida.gui.tools.BeanSynchronisationUnit;
import ida.gui.tools.IntervalCalculator;
import ida.gui.tools.SynchronizeInformation;
import ida.gui.tools.refl.TypeConverter;
import ida.io.persistence.PersistenceMakros;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class IDABeanSynchronizer<B extends IDABean> {

	private static final Trans UNKNOWN_ERROR_WHEN_SYNCHRONIZING_MULTI = new Trans(
			"UNKNOWN_ERROR_WHEN_SYNCHRONIZING_MULTI", "Unbekannter Fehler beim Versuch %d Objektpaare zu synchronisieren");
	private static final Trans UNKNOWN_ERROR_WHEN_SYNCHRONIZING = new Trans("UNKNOWN_ERROR_WHEN_SYNCHRONIZING",
			"Unbekannter Fehler beim Versuch das Objekt %s mit %s zu synchronisieren");
	private static final Trans CLOSE = new Trans("CLOSE", "Schließen");
	private static final Trans OVERTAKE = new Trans("OVERTAKE", "Übernehmen");
	private static final Trans OVERTAKE_DESCRIPTION = new Trans("OVERTAKE_DESCRIPTION", "Kopiert alle selektierten Daten ins %s-Instrument");
	private static final Trans REMOVE_ROWS = new Trans("REMOVE_ROWS", "Zeilen entfernen");
	public static final Trans SELECT_RECOMMENDED = new Trans("SELECT_RECOMMENDED", "Empfohlene markieren");
	public static final Trans SELECT_SELECTED = new Trans("SELECT_SELECTED", "Markierungen hinzufügen");
	public static final Trans DESELECT_SELECTED = new Trans("DESELECT_SELECTED", "Markierungen entfernen");
	private static final Trans SYNCHRONIZATION_TITLE = new Trans("SYNCHRONIZATION_TITLE",
			"Synchronisation des Objekts %s mit %s");
	public static final Trans NO_DIFFERENCES = new Trans("NO_DIFFERENCES", "Keine Unterschiede!");
	public static final Trans MULTI_SYNCHRO_TITLE = new Trans("MULTI_SYNCHRO_TITLE", "Mehrfachsynchronisation per Einzelabgleich für %d Unterschiede in %d %s");
	
	private static final Logger log = Logger.getLogger(IDABeanSynchronizer.class);

	/**
	 * Opens the synchronisation dialog for the given unit, if it has differences.
	 * 
	 * @param parts
	 *            parts to load before synchronisation
	 * @return synchronize informations
	 */
	public static <T extends IDABean> SynchronizeInformation synchronizeBeans(
						BeanSynchronisationUnit<T> synchroUnit, BeanPart...parts) {
		// Varargs are turned into a set, so an empty parts argument gives an empty non-null set;
		// synchronize then loads that empty set instead of deriving parts from the differences.
		Set<BeanPart> partsSet = new HashSet<BeanPart>();
		partsSet.addAll(Arrays.asList(parts));
		// With no differences the dialog is never opened and the result is null.
		if (synchroUnit.getDifferences() == null || synchroUnit.getDifferences().isEmpty()) {
			return null;
		}
		return synchronizeBeans(synchroUnit, partsSet);
	}

	public static <T extends IDABean> List<SynchronizeInformation> synchronizeBeansArray(BeanSynchronisationUnit<T>[] synchroUnits, DataLoaderListener listener) {
		// The synchronizer is chosen by the class of the first unit's source bean only, so the
		// array must not be empty.
		IDABeanSynchronizer<T> synchronizer = IDABeanSynchronizerFactory.getSynchronizer(synchroUnits[0].getSourceBean().getClass());
		synchronizer.setDataLoaderListener(listener);
		return synchronizer.synchronizeIDABeansArray(synchroUnits);
	}

	public static <T extends IDABean> SynchronizeInformation synchronizeBeans(
						BeanSynchronisationUnit<T> synchroUnit, Set<BeanPart> parts) {
		IDABeanSynchronizer<T> synchronizer = IDABeanSynchronizerFactory.getSynchronizer(synchroUnit.getSourceBean().getClass());
		return synchronizer.synchronizeIDABeans(synchroUnit, parts);
	}

	/**
	 * Collects the differences of all units into one list so a single dialog covers every pair,
	 * and returns the list of results recorded while the dialog was open.
	 */
	public List<SynchronizeInformation> synchronizeIDABeansArray(BeanSynchronisationUnit<B>[] synchroUnits) {
		 //unite all differences in one change collection
		List<Difference> allDiffs = new ArrayList<Difference>(synchroUnits.length);
		for (BeanSynchronisationUnit<B> unit : synchroUnits) {
			// If any unit has no differences, the whole call returns null without opening a
			// dialog, even after earlier units were already processed by setBeanToDiffs.
			if (unit.getDifferences() == null || unit.getDifferences().isEmpty()) {
				return null;
			}
			setBeanToDiffs(unit);
			allDiffs.addAll(unit.getDifferences());
		}
		
		try {
			log.debug("start to synchronize "+allDiffs.size()+" differences in "+synchroUnits.length+" objects");
			synchronize(allDiffs, null);
			return getSynchronizeInformations();
		} catch (Exception e) {
			log.warn(UNKNOWN_ERROR_WHEN_SYNCHRONIZING_MULTI.getTranslationLog(synchroUnits.length), e);
			UMH.warn(UNKNOWN_ERROR_WHEN_SYNCHRONIZING_MULTI.getTranslation(synchroUnits.length), e);
			return null;
		}
	}

	/**
	 * Opens the dialog for one pair and returns the first recorded result, or null when nothing
	 * was taken over or an exception was caught.
	 */
	public SynchronizeInformation synchronizeIDABeans(BeanSynchronisationUnit<B> synchroUnit, Set<BeanPart> parts) {
		if (synchroUnit.getDifferences() == null || synchroUnit.getDifferences().isEmpty()) {
			return null;
		}
		setBeanToDiffs(synchroUnit);
		try {
			synchronize(synchroUnit.getDifferences(), parts);
			return synInfos!=null && !synInfos.isEmpty()?synInfos.get(0) : null;
		} catch (Exception e) {
			B target = synchroUnit.getTargetBean();
			B source = synchroUnit.getSourceBean();
			log.warn(UNKNOWN_ERROR_WHEN_SYNCHRONIZING.getTranslationLog(target.getDisplayName(), source.getDisplayName()), e);
			UMH.warn(UNKNOWN_ERROR_WHEN_SYNCHRONIZING.getTranslation(target.getDisplayName(), source.getDisplayName()), e);
			return null;
		}
	}

	/**
	 * Fills in missing bean links so every difference knows its external (source) and IDA (target)
	 * bean; links that are already set are kept, so a difference can point to a bean other than
	 * the unit's.
	 */
	private void setBeanToDiffs(BeanSynchronisationUnit<?> unit) {
		IDABean source = unit.getSourceBean();
		IDABean target = unit.getTargetBean();
		List<Difference> diffs = unit.getDifferences();
		if (diffs == null) {
			return;
		}
		for (Difference d : diffs) {
			if (d.getExternalBean() == null) {
				d.setExternalBean(source);
			}
			if (d.getIdaBean() == null) {
				d.setIdaBean(target);
			}
		}
	}

	private List<SynchronizeInformation> getSynchronizeInformations() {
		return synInfos;
	}

	/**
	 * Results added by overtakeSelected, one per saved target bean per overtake action; the field
	 * is created on first use and read after the modal dialog closes.
	 */
	private List<SynchronizeInformation> synInfos;
	private JTable compareTable;
	private JPopupMenu tablePopup;
	private JScrollPane sp;
	private JDialog dialog;
	private DataLoaderListener listener;
	/**
	 * Differences grouped by their target bean; rebuilt from diffs after every row removal.
	 */
	private Map<B, List<Difference>> diffMap;
	private int diffAmount;
	/**
	 * Backing list of the table rows: a model row index is used directly as an index into this
	 * list.
	 */
	private List<Difference> diffs;
	
	/**
	 * Needs a non-empty diffMap; callers keep this because synchronize rejects an empty list and
	 * renewTable disposes the dialog instead of calling this when diffs is empty. For one target
	 * the title names that target and the external bean of its first difference; otherwise it
	 * shows the count of differences and targets, e.g. 12 differences in 3 beans.
	 */
	private void updateTitle() {
		B target = diffMap.keySet().iterator().next();
		if (diffMap.size() == 1) {
			IDABean external = diffMap.get(target).get(0).getExternalBean();
			dialog.setTitle(getSynchronizationTitle().getTranslation(target.getDisplayName(), external.getDisplayName()));
		} else {
			String objectPlural = IDABeans.getClassNamePlural(target);
			dialog.setTitle(MULTI_SYNCHRO_TITLE.getTranslation(diffAmount, diffMap.size(), objectPlural));
		}
	}

	/**
	 * Throws IllegalArgumentException on a null or empty list; the exception is caught by the
	 * public callers.
	 */
	private void synchronize(List<Difference> diffsList, Set<BeanPart> parts) {
		diffs = diffsList;
		if (diffs == null || diffs.isEmpty()) {
			throw new IllegalArgumentException("trial to start synchronisation without difference list");
		}
		diffMap = toMap(diffs);
		diffAmount = diffs.size();
		BeanPart[] generalParts = null;
		if (parts != null) {
			generalParts = parts.toArray(new BeanPart[0]);
		}
		// Each target is loaded before the dialog opens: with the given parts when there are any,
		// otherwise with the distinct parts touched by that target's own differences.
		for (B target : diffMap.keySet()) {
			BeanPart[] beanParts = generalParts == null? getBeanParts(diffMap.get(target)) : generalParts;
			PersistenceMakros.getInstance().loadToBean(target, beanParts);
		}
		
		dialog = new JDialog(WindowTools.getAppWindow());
		updateTitle();
		dialog.setAlwaysOnTop(true);
		JPanel jp = new JPanel(new BorderLayout());
		sp = new JScrollPane();
		initTable(diffs);
		jp.add(sp, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		JButton overtakeSelectedButton = new JButton(OVERTAKE.getTranslation());
		overtakeSelectedButton.setToolTipText(OVERTAKE_DESCRIPTION.getTranslation(ReleaseInfos.SOFTWARE_SHORT.getTranslation()));
		overtakeSelectedButton.addActionListener(e -> overtakeSelected());

		JButton selectRecommendedButton = new JButton(SELECT_RECOMMENDED.getTranslation());
		selectRecommendedButton.addActionListener(e -> {
			TableModel m = compareTable.getModel();
			// The same column as SynchronizeTableModel.getOvertakeColumnNumber(), which createTable
			// uses.
			int col = SynchronizeTableModel.OVERTAKE_COLUMN;
			// The view row is converted to a model index before it is used in diffs, because the
			// row sorter can reorder the view; this relies on model rows keeping the order of
			// diffs.
			for (int sr : compareTable.getSelectedRows()) {
				int midx = compareTable.convertRowIndexToModel(sr);
				m.setValueAt(diffs.get(midx).getRecommendedOvertake(), compareTable.convertRowIndexToModel(sr), col);
			}
			compareTable.updateUI();
			compareTable.repaint();
		});
		JButton addSelectedButton = new JButton(SELECT_SELECTED.getTranslation());
		addSelectedButton.setIcon(IDAIcons.getIcon("green_plus.png"));
		addSelectedButton.addActionListener(e -> {
			TableModel m = compareTable.getModel();
			int col = SynchronizeTableModel.OVERTAKE_COLUMN;
			for (int sr : compareTable.getSelectedRows()) {
				m.setValueAt(true, compareTable.convertRowIndexToModel(sr), col);
			}
			compareTable.updateUI();
			compareTable.repaint();
		});

		JButton removeSelectedButton = new JButton(DESELECT_SELECTED.getTranslation());
		removeSelectedButton.setIcon(IDAIcons.getIcon("orange_minus16.png"));
		removeSelectedButton.addActionListener(e -> {
			TableModel m = compareTable.getModel();
			int col = SynchronizeTableModel.OVERTAKE_COLUMN;
			for (int sr : compareTable.getSelectedRows()) {
				m.setValueAt(false, compareTable.convertRowIndexToModel(sr), col);
			}
			compareTable.updateUI();
			compareTable.repaint();
		});
		JButton removeRowsButton = new JButton(REMOVE_ROWS.getTranslation());
		removeRowsButton.addActionListener(e -> {
			// Removes rows from the list without applying them; the dialog closes once the last
			// row is gone.
			removeSelected(diffs);
		});

		JButton cancelButton = new JButton(CLOSE.getTranslation());
		cancelButton.addActionListener(e -> dialog.dispose());
		buttonPanel.add(removeSelectedButton);
		buttonPanel.add(addSelectedButton);
		buttonPanel.add(selectRecommendedButton);
		buttonPanel.add(removeRowsButton);
		buttonPanel.add(overtakeSelectedButton);
		buttonPanel.add(cancelButton);
		jp.add(buttonPanel, BorderLayout.SOUTH);
		dialog.setContentPane(jp);
		dialog.pack();
		dialog.getX();
		WindowTools.centerWindow(dialog);
		// The dialog is made modal before it is shown, so setVisible blocks here until dispose is
		// called by Close or by renewTable.
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	/**
	 * Collects the distinct bean parts of the given differences; duplicates collapse in the set.
	 */
	private BeanPart[] getBeanParts(List<Difference> list) {
		Set<BeanPart> set = new HashSet<>();
		for (Difference d : list) {
			set.add(d.getBeanPart());
		}
		return set.toArray(new BeanPart[0]);
	}

	/**
	 * Groups by the IDA bean of each difference, relying on the beans' equals and hashCode; e.g.
	 * [a1 (A), b1 (B), a2 (A)] gives {A: [a1, a2], B: [b1]}. Key order is not defined.
	 */
	private Map<B, List<Difference>> toMap(List<Difference> diffs) {
		Map<B, List<Difference>> map = new HashMap<B, List<Difference>>();
		for (Difference d : diffs) {
			@SuppressWarnings("unchecked")
			B bean = (B) d.getIdaBean();
			map.computeIfAbsent(bean, k -> new ArrayList<Difference>()).add(d);
		}
		return map;
	}

	/**
	 * Applies each difference whose recommended flag is set, counts the applied ones by type, and
	 * saves savedObject with the parts of all given differences only if at least one counted
	 * difference was applied; a recommended difference of none of the four types is applied but
	 * not counted. Returns null for a null list or when nothing counted.
	 */
	public static <T extends IDABean> SynchronizeInformation overtakeRecommendedData(T objectToImport, T savedObject,
			List<Difference> differences) {
		if (differences == null) {
			return null;
		}
		int gDiffs = 0;
		int mvDiffs = 0;
		int pDiffs = 0;
		int propsDiffs = 0;
		for (Difference d : differences) {
			if (d.getRecommendedOvertake()) {
				d.overtakeToInternal();
				if (d instanceof GraphDifference) {
					gDiffs++;
				} else if (d instanceof MVDifference) {
					mvDiffs++;
				} else if (d instanceof PhotoDifference) {
					pDiffs++;
				} else if (d instanceof PropertyDifference) {
					propsDiffs++;
				}
			}
		}
		int allDiffs = propsDiffs + gDiffs + mvDiffs + pDiffs;
		if (allDiffs > 0) {
			PersistenceMakros.getInstance().saveBean(savedObject, IDABeanDifferenceAnalyser.getBeanParts(differences), false);
			return new SynchronizeInformation(ImportOperation.OVERTAKE_DATA, objectToImport.getDisplayName(), objectToImport.getClass(), objectToImport.getID(), 0,
					gDiffs, mvDiffs, pDiffs);
		}
		return null;
	}

	/**
	 * Applies the checked differences of every target inside one mass change; the finally block
	 * ends the mass change even if a save fails. Model indices from all targets go into a sorted
	 * set, which also drops duplicates, and those rows are then removed.
	 */
	private void overtakeSelected() {
		Set<Integer> rem = new TreeSet<Integer>();
		log.debug("start overtake selected in diffsMap of size "+diffMap.size());
		PersistenceMakros pm = PersistenceMakros.getInstance();
		pm.prepareMassChange();
		try {
			for (B target : diffMap.keySet()) {
				rem.addAll(overtakeSelected(target, diffMap.get(target)));
			}
		} finally {
			pm.stopMassChange();
		}
		removeRows(IntervalCalculator.toPrimType(rem.toArray(new Integer[0])));
	}

	/**
	 * Indices are sorted and removed from the highest down so earlier removals do not shift later
	 * ones: removing [1, 3] from d0..d4 takes d3, then d1, leaving d0, d2, d4, whereas ascending
	 * order would remove d1 and then d4.
	 */
	private void removeRows(int[] toRemove) {
		Arrays.sort(toRemove);
		for (int i = toRemove.length - 1; i >= 0; i--) {
			diffs.remove(toRemove[i]);
		}
		((AbstractTableModel) compareTable.getModel()).fireTableDataChanged();
		renewTable();
	}

	/**
	 * Selected view rows are mapped to model indices first, because sorting can make them differ.
	 */
	private void removeSelected(List<Difference> diffs) {
		int[] sel = compareTable.getSelectedRows();
		if (sel == null || sel.length == 0) {
			return;
		}
		for (int i = 0; i < sel.length; i++) {
			sel[i] = compareTable.convertRowIndexToModel(sel[i]);
		}
		removeRows(sel);
	}

	/**
	 * Disposing the dialog when no rows remain ends the blocking setVisible call in synchronize;
	 * otherwise the grouping, count and title are rebuilt for the remaining rows.
	 */
	private void renewTable() {
		if (diffs.isEmpty()) {
			dialog.dispose();
		} else {
			diffMap = toMap(diffs);
			diffAmount = diffs.size();
			updateTitle();
			compareTable.updateUI();
			compareTable.repaint();
		}
	}

	/**
	 * Overtakes the selected differences of one bean and saves it.
	 * 
	 * @return model indices of the overtaken differences
	 */
	private Set<Integer> overtakeSelected(IDABean target, List<Difference> diffs) {
		// The diffs parameter is one target's group, while this.diffs is the full table list;
		// indexOf on the full list gives the model row to remove, taking the first equal element.
		boolean changes = false;
		int propertyDiffs = 0;
		int graphDiffs = 0;
		int mvDiffs = 0;
		int photoDiffs = 0;
		Set<Integer> toDelete = new HashSet<Integer>();
		for (Difference d : diffs) {
			if (d.isOvertakeThis()) {
				toDelete.add(this.diffs.indexOf(d));
				changes = true;
				d.overtakeToInternal();
				if (d instanceof PropertyDifference) {
					propertyDiffs++;
				} else if (d instanceof GraphDifference) {
					graphDiffs++;
				} else if (d instanceof MVDifference) {
					mvDiffs++;
				} else if (d instanceof PhotoDifference) {
					photoDiffs++;
				}
			}
		}
		// A result is recorded and the bean saved only when something was applied. The save uses
		// the parts of all of this target's differences, not only the applied ones, and the
		// progress listener is advanced once per saved bean.
		if (changes) {
			SynchronizeInformation synInfo = new SynchronizeInformation(ImportOperation.MANUAL_OVERTAKE, target.getDisplayName(), target.getClass(), target.getID());
			if (propertyDiffs>0) {
				synInfo.setPropertiesCount(synInfo.getPropertiesCount() + propertyDiffs);
			}
			if (graphDiffs>0) {
				synInfo.setGraphsCount(synInfo.getGraphsCount() + graphDiffs);
			}
			if (mvDiffs>0) {
				synInfo.setMeasuredValuesCount(synInfo.getMeasuredValuesCount() + mvDiffs);
			}
			if (photoDiffs>0) {
				synInfo.setPhotosCount(synInfo.getPhotosCount() + photoDiffs);
			}
			if (synInfos == null) {
				synInfos = new ArrayList<SynchronizeInformation>();
			}
			synInfos.add(synInfo);
			PersistenceMakros.getInstance().saveBean(target, IDABeanDifferenceAnalyser.getBeanParts(diffs), false);
			if (listener != null) {
				listener.incrementProgressValue(null);
			}
		}
		return toDelete;
	}

	private void initTable(List<Difference> diffs) {
		if (diffs.isEmpty()) {
			sp.setViewportView(new JLabel(NO_DIFFERENCES.getTranslation()));
		} else {
			compareTable = createTable(diffs, true);
			compareTable.add(getTablePopup());
			sp.setViewportView(compareTable);
			final DisplayMode ss = WindowTools.getDevice().getDisplayMode();
			// Width is at most 1000 pixels or 90% of the screen width; height is 20 pixels per
			// row, capped at 80% of the screen height but never below 200. E.g. 30 rows on a
			// 1920x1080 screen give 1000 by 600; 5 rows give 1000 by 200.
			final int width = (int) Math.min(1000, ss.getWidth() * 0.9);
			final int height = (int) Math.max(200, Math.min(diffs.size() * 20, ss.getHeight() * 0.8));
			sp.setPreferredSize(new Dimension(width, height));
		}
	}

	/**
	 * Built once: the mouse listener, menu items and eye-icon renderers are added only on the
	 * first call, so repeated calls do not stack listeners.
	 */
	private JPopupMenu getTablePopup() {
		if (tablePopup == null) {
			tablePopup = new JPopupMenu();
			compareTable.addMouseListener(new MouseAdapter() {

				// Checked on both press and release because platforms differ in which event is the
				// popup trigger. A right click selects only the row under the cursor.
				public void checkPopup(MouseEvent e) {
					if (e.isPopupTrigger()) {
						// A right click selects only the row under the cursor, so the popup action
						// applies to that row.
						if (e.getButton() == MouseEvent.BUTTON3) {
							int row = compareTable.rowAtPoint(new Point(e.getX(), e.getY()));
							compareTable.getSelectionModel().setSelectionInterval(row, row);
						}
						tablePopup.show(e.getComponent(), e.getX(), e.getY());
					}
				}

				/*
				 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
				 */
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() >= 2) {
						detailView();
					}
				}

				/*
				 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
				 */
				@Override
				public void mousePressed(MouseEvent e) {
					checkPopup(e);
				}

				/*
				 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
				 */
				@Override
				public void mouseReleased(MouseEvent e) {
					checkPopup(e);
				}
			});
			// Kept in a HashSet, so the order of the two detail-view menu items is not fixed.
			Set<Trans> dvActions = new HashSet<Trans>();
			dvActions.add(ImportTableModel.RELATED_OR_SAVED);
			dvActions.add(ImportTableModel.BEAN_COL);
			for (final Trans tr : dvActions) {
				JMenuItem mi = new JMenuItem(ImportTable.DETAIL_VIEW.getTranslation(tr.getTranslation()));
				mi.addActionListener(e -> detailView(tr));
				tablePopup.add(mi);
			}
			SynchroTableTableCellRenderer tr = new SynchroTableTableCellRenderer();
			tr.setIcon(IDAIcons.getIconLED("eye"));
			TableColumnModel cm = compareTable.getColumnModel();
			// The import, source and target columns are the ones whose double click opens a detail
			// view.
			cm.getColumn(SynchronizeTableModel.IMPORT_COLUMN).setCellRenderer(tr);
			cm.getColumn(SynchronizeTableModel.OBJECT_SOURCE_COLUMN).setCellRenderer(tr);
			cm.getColumn(SynchronizeTableModel.OBJECT_TARGET_COLUMN).setCellRenderer(tr);
		}
		return tablePopup;
	}

	/**
	 * Shows a window for the bean of the selected row: the external bean for BEAN_COL, the IDA
	 * bean for RELATED_OR_SAVED. It returns early when no row is selected, the row is missing, or
	 * no view panel can be created.
	 */
	protected void detailView(Trans tr) {
		int row = compareTable.getSelectedRow();
		if (row == -1) {
			return;
		}
		int modelIdx = compareTable.convertRowIndexToModel(row);
		if (modelIdx == -1) {
			return;
		}
		SynchronizeTableModel model = (SynchronizeTableModel) compareTable.getModel();
		Difference diff = model.getRow(modelIdx);
		if (diff == null) {
			return;
		}
		IDABean b = null;
		if (tr == ImportTableModel.BEAN_COL) {
			b = diff.getExternalBean();
		} else if (tr == ImportTableModel.RELATED_OR_SAVED) {
			b = diff.getIdaBean();
		}
		JComponent c = IDABeans.createViewPanel(b);
		if (c == null) {
			return;
		}
		WindowTools.showWindow(WindowTools.getWindowOf(compareTable), ImportTable.DETAIL_VIEW.getTranslation(ImportTable.IMPORT.getTranslation(b.getDisplayName()) + " - " + tr.getTranslation()), c, 600);
	}

	/**
	 * Double click on the import or source column shows the external bean; the target column and
	 * any other column show the IDA bean.
	 */
	protected void detailView() {
		int col = compareTable.getSelectedColumn();
		if (col == SynchronizeTableModel.IMPORT_COLUMN) {
			detailView(ImportTableModel.BEAN_COL);
		} else if (col == SynchronizeTableModel.OBJECT_SOURCE_COLUMN) {
			detailView(ImportTableModel.BEAN_COL);
		} else if (col == SynchronizeTableModel.OBJECT_TARGET_COLUMN) {
			detailView(ImportTableModel.RELATED_OR_SAVED);
		} else {
			detailView(ImportTableModel.RELATED_OR_SAVED);
		}
	}

	private static final Trans NO_VALUE = new Trans("NO_VALUE", "Kein Wert");

	/**
	 * Renders each value on one line, with line breaks turned into " / ", and puts the full text
	 * in a tooltip.
	 */
	public static class SynchroTableTableCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		/*
		 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object,
		 * boolean, boolean, int, int)
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			String valStr;
			if (value instanceof String) {
				valStr = value.toString();
			} else {
				valStr = TypeConverter.convertToDisplayString(value, " / ");
			}
			if (!valStr.isEmpty()) {
				valStr = valStr.replace("\n", " / ");
			}
			Component c = super.getTableCellRendererComponent(table, valStr, isSelected, hasFocus, row, column);
			if (c instanceof JComponent) {
				String tt;
				if (value instanceof String) {
					tt = value.toString();
				} else {
					// The tooltip keeps line breaks as newlines; text over 100 characters gets
					// line breaks inserted at 100, and text not starting with "/" is converted to
					// HTML. Blank text shows the "no value" message instead.
					tt = TypeConverter.convertToDisplayString(value, "\n").trim();
				}
				if (tt.trim().isEmpty()) {
					tt = NO_VALUE.getTranslation();
				} else {
					if (tt.length() > 100) {
						tt = IDAStringOperations.insertLineBreaks(tt, 100);
					}
					if (!tt.startsWith("/")) {
						tt = IDAStringOperations.toHTML(tt);
					}
				}
				((JComponent) c).setToolTipText(tt);
			}
			return c;
		}
	}

	/**
	 * Builds a sortable, multi-select table on a SynchronizeTableModel with one shared renderer
	 * for every column. When overtakeCol is set, the check column is looked up by its header name
	 * and gets a boolean renderer and editor, so column names must be unique.
	 */
	@SuppressWarnings("unchecked")
	public static JTable createTable(List<Difference> diffs, boolean overtakeCol) {
		SynchronizeTableModel model = new SynchronizeTableModel(diffs, overtakeCol);
		JTable table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setRowSorter(new TableRowSorter<TableModel>(table.getModel()));
		SynchroTableTableCellRenderer tr = new SynchroTableTableCellRenderer();
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			table.getColumnModel().getColumn(i).setCellRenderer(tr);
		}
		if (overtakeCol) {
			TableColumn overtakeColumn = table.getColumn(table.getModel().getColumnName(model.getOvertakeColumnNumber()));
			overtakeColumn.setCellRenderer(new BooleanTableCellRenderer());
			overtakeColumn.setCellEditor(new BooleanCellEditor());
		}
		return table;
	}

	/**
	 * @return the listener
	 */
	public DataLoaderListener getDataLoaderListener() {
		return listener;
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setDataLoaderListener(DataLoaderListener listener) {
		this.listener = listener;
	}

	/**
	 * Protected so a subclass can supply a different title for the single-pair case used by
	 * updateTitle.
	 */
	protected Trans getSynchronizationTitle() {
		return SYNCHRONIZATION_TITLE;
	}
}
