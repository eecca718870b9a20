/*
 * Lists every bean link found in beans the user selects. startAnalysis asks which beans to check
 * and starts the process in a tab. callProcess walks each property value of each bean's property
 * groups and collects BeanLinkInfo entries through the recursive getBeanLinkInfos. Along the way,
 * links whose stored text differs from the linked bean's display name are noted in
 * changedLinkTextBeans. After the scan, those texts are updated and saved, and a panel with a
 * summary label and the result table is returned.
 */
package ida.gui.processes.linkanalysis;

import ida.base.IDAIcons;
import ida.config.user.UserData;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.links.BeanLink;
import ida.gui.processes.BeanChooser;
import ida.gui.processes.BeansProcess;
import ida.gui.processes.BeansProcessParent;
import ida.gui.processes.ProcessStarter;
import ida.gui.tools.valedit.ValidatableContainer;
import ida.io.persistence.BacklinkSupport;
import ida.io.persistence.PersistenceMakros;
import ida.properties.PropertyGroup;
import ida.properties.PropertyKey;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class LinkAnalysis implements BeansProcess<IDABean> {

	private final Logger log = Logger.getLogger(LinkAnalysis.class);

	private static final Trans BEANS_QUESTION = new Trans("BEANS_QUESTION",
			"Es wird empfohlen, alle Objekte vor der Linkanalyse zu schließen.\nWelche Objekte sollen geprüft werden?");
	private static final Trans LINK_ANALYSIS = new Trans("LINK_ANALYSIS", "Linkliste");
	private static final Trans INFO = new Trans("INFO", "Es wurden %d Links in %d Objekt(en) gefunden:");

	/**
	 * Maps a linking bean to its properties, each with the links whose text differs from the
	 * target's display name. Both levels are TreeMaps without a comparator, so beans and property
	 * keys are ordered naturally.
	 */
	private Map<IDABean, Map<PropertyKey<?>, List<BeanLink<?>>>> changedLinkTextBeans;

	// prozess starten
	public static void startAnalysis() {
		String message = BEANS_QUESTION.getTranslation();
		String title = LINK_ANALYSIS.getTranslation();

		IDABean[] toAnalyse = BeanChooser.chooseIDABeans(message, title);

		// A null choice ends the method without starting a process.
		if (toAnalyse == null) {
			return;
		}
		new ProcessStarter<IDABean>(ProcessStarter.ProcessContainerType.TAB, new LinkAnalysis(), toAnalyse).startProcess();
	}

	@Override
	public JComponent callProcess(IDABean[] beans) {
		log.debug("Call link analysis with " + beans.length + " beans");

		// 1. Analyse
		List<BeanLinkInfo> l = new ArrayList<>(10);
		int beansAmount = 0;
		// Reset on each call, so entries from an earlier run are not saved again.
		this.changedLinkTextBeans = new TreeMap<>();

		for (IDABean b : beans) {
			// beansAmount counts only beans with at least one link; three beans with links in two
			// of them give "... in 2 Objekt(en)".
			boolean found = false;
			for (PropertyGroup g: b.getPropertyGroups())
			{
				for (PropertyKey<?> key : g.getDefinition().getPropertyKeys())
				{
					Object val = g.getPropertyValue(key);

					if (val == null) {
						continue;
					}

					// A plain value is position 1; array values are numbered per element inside
					// getBeanLinkInfos.
					List<BeanLinkInfo> bi = getBeanLinkInfos(b, g, key, val, 1);
					if (bi == null || bi.isEmpty()) {
						continue;
					} else {
						found = true;
						l.addAll(bi);
					}
				}
			}

			if (found) {
				beansAmount++;
			}

		}
		
		// Korrektur bei abweichendem Text und Display Name
		if(!changedLinkTextBeans.isEmpty()) {
			// Runs before the table is built, so the table shows the links after their texts were
			// updated.
			askSaveChangedLinkTextBeans();
		}

		// 2. Anzeige
		double[] cols = { TableLayout.FILL };
		// TableLayout: FILL takes the remaining space and PREFERRED uses the preferred size. The
		// label goes on top and the table in the middle.
		double[] rows = { TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED };
		JPanel p = new JPanel(new TableLayout(new double[][] { cols, rows }));

		p.add(new JLabel(INFO.getTranslation(l.size(), beansAmount)), "0,0");

		BeanLinkInfoTable itable = new BeanLinkInfoTable(l);

		p.add(new JScrollPane(itable), "0,1");

		return p;
	}

	private void askSaveChangedLinkTextBeans() {
		PersistenceMakros pm = PersistenceMakros.getInstance();
		for (IDABean bean : changedLinkTextBeans.keySet()) {
			// Beans the user may not edit are skipped, and their stored link texts stay unchanged.
			if (!UserData.isAllowedEdit(bean))
				continue;
			Map<PropertyKey<?>, List<BeanLink<?>>> map = changedLinkTextBeans.get(bean);
			for (PropertyKey<?> pk : map.keySet()) {
				List<BeanLink<?>> blList = map.get(pk);
				for (BeanLink<?> bl : blList) {
					// Each recorded link takes the linked bean's current display name; the bean is
					// then saved once with only its properties part.
					bl.setText(bl.getLinkedBean().getDisplayName());
				}
			}
			pm.saveBean(bean, false, false, BeanPart.PROPERTIES);
		}
	}

	private List<BeanLinkInfo> getBeanLinkInfos(IDABean linkingBean, PropertyGroup pg, PropertyKey<?> pk, Object val,
			int idx) {
		if (val == null) {
			return null;
		}

		List<BeanLinkInfo> list = new ArrayList<>(1);

		// Array values are expanded element by element, each element taking its position plus one
		// as its index; the third element gets index 3.
		if (val.getClass().isArray()) {
			Object[] valArr = (Object[]) val;
			List<BeanLinkInfo> subList = getBeanLinkInfos(linkingBean, pg, pk, valArr);
			if (subList != null && !subList.isEmpty()) {
				list.addAll(subList);
			}
		} else {
			BeanLink<?> bl = BacklinkSupport.getBeanLink(val);
			// Empty links and links that are only text are left out, so only links with a target
			// are listed.
			if (bl == null || bl.isEmpty() || bl.isOnlyText()) {
				return null;
			} else {
				BeanLinkInfo i = new BeanLinkInfo();
				i.setLinkingBean(linkingBean);
				i.setPropertyKey(pk);
				i.setIndex(idx);
				i.setBl(bl);
				
				// Text nicht gleich Displayname protokollieren
				String t = bl.getOrigText();
				IDABean lb = bl.getLinkedBean();
				// Only links with both an original text and a resolved bean can be compared; a
				// mismatch is recorded under its bean and property, with the maps created on first
				// use.
				if(t != null && lb != null && !t.equals(lb.getDisplayName())) {
					Map<PropertyKey<?>, List<BeanLink<?>>> wrongLinkBeanMap = changedLinkTextBeans.computeIfAbsent(linkingBean, k -> new TreeMap<>());
					List<BeanLink<?>> blList = wrongLinkBeanMap.computeIfAbsent(pk, k -> new ArrayList<>(1));
					blList.add(bl);
				}
				
				list.add(i);
			}
		}
		// Returns null instead of an empty list; callers check for both.
		return list.isEmpty() ? null : list;
	}

	private List<BeanLinkInfo> getBeanLinkInfos(IDABean linkingBean, PropertyGroup pg, PropertyKey<?> pk,
			Object[] valArr) {
		List<BeanLinkInfo> list = new ArrayList<>(1);
		for (int i = 0; i < valArr.length; i++) {
			List<BeanLinkInfo> subList = getBeanLinkInfos(linkingBean, pg, pk, valArr[i], i + 1);
			if (subList != null && !subList.isEmpty()) {
				list.addAll(subList);
			}
		}
		// Null when no element held a link.
		return list.isEmpty() ? null : list;
	}

	/* Sonstige Abfragen */

	@Override
	public void setParent(BeansProcessParent parent) {
	}

	@Override
	public ImageIcon getImageIcon() {
		return IDAIcons.getIconLED("find");
	}

	@Override
	public String getToolTipText() {
		return null;
	}

	@Override
	public String getTitle() {
		return LINK_ANALYSIS.getTranslation();
	}

	@Override
	public ValidatableContainer getParentValidatableContainer() {
		return Application.getApp().getMainFrame().getValidatableContainer();
	}

	@Override
	public BeanPart[] getNecessaryBeanParts() {
		return new BeanPart[] { BeanPart.PROPERTIES };
	}
}
