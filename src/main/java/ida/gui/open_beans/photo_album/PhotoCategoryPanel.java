package ida.gui.open_beans.photo_album;

import ida.base.gui.ColorHelper;
import ida.data.IDABean;
import ida.data.photo.Photo;
import ida.data.photo.PhotoCategory;
import ida.gui.tools.valedit.Validator;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shows a category Label and Photos...
 * 
 * Takes and gives Photos
 *
 */
public class PhotoCategoryPanel extends CategoryPanel implements PhotoContainer{
	private static final long serialVersionUID = 1L;
	private boolean editable=true;
	/** Category represented by this component */
	private PhotoCategory photoCategory;
	
	/** IF photos are added or removed, inform this Component as well. */
	private final PhotoContainer mainViewer; 
	
	/**
	 * The first two photos are named; the third row shows how many remain.
	 */
	final PhotoTextPanel photo1Label=new PhotoTextPanel(this);
	final PhotoTextPanel photo2Label=new PhotoTextPanel(this);
	final JLabel photoXLabel=new JLabel();
	
	
	/**
	 * photoCategory must not be null here, since its definition name is read at once for the
	 * title.
	 */
	public PhotoCategoryPanel(PhotoCategory photoCategory, PhotoContainer mainViewer,Dimension size) {
		super(size);
		this.photoCategory = photoCategory;
		
		Validator validator = super.getValidator();
		validator.setCloneVal(true);
		validator.setUpdateColors(false); //color reflects emptines, which is set in updateLook
		validator.setChangeToolTips(false);
		this.mainViewer=mainViewer;

		//Layout
		setLayout(new BorderLayout());
		
		JLabel catNameLabel=new JLabel();
		catNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		catNameLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		catNameLabel.setText("<html><b>" + photoCategory.getDefinition().getName()+ "</b></html>");
		add(catNameLabel,BorderLayout.NORTH);
				
		JPanel filePanel = new JPanel();
		filePanel.setOpaque(false);
		//first row is a small gap, then one row per photo label
		filePanel.setLayout(new TableLayout(new double[][]{{getPreferredSize().width-10},{5,15,15,15}}));
		filePanel.add(photo1Label,"0,1");
		filePanel.add(photo2Label,"0,2");
		filePanel.add(photoXLabel,"0,3");
		add(filePanel,BorderLayout.CENTER);

		updateView(); 
	}

	@Override
	/**
	 * Handles left click (adding current photo of main window)
	 */
	public void mouseReleased(MouseEvent e){
		// Only left clicks move the main viewer's current photo into this category. A photo
		// already in it is ignored.
		if(MouseEvent.BUTTON1!=e.getButton()){return;}
		
		if (mainViewer.getCurrentPhoto() != null){
			Photo currentMain = mainViewer.getCurrentPhoto();
			if(photoCategory==null || !photoCategory.getPhotos().contains(currentMain)){
				addPhoto(currentMain);
				mainViewer.removePhoto(currentMain);
			}
		}
	}

	//	 Delegates to category def
	@Override
	public String getValidationDisplayName() {
		if(photoCategory!=null){
			return photoCategory.getDefinition().getName();
		}else{
			return super.getValidationDisplayName();
		}
	}

	
	
	/**
	 * Sets the background color indicating the current state
	 */
	public void updateLook() {
		// Background reflects the photo count: 0, 1, or 2 and more.
		int size=this.photoCategory.getPhotos().size();
		Color newColor;
		if(size==0){newColor=ColorHelper.getBackground();}
		else if(size==1){newColor=ColorHelper.getBackgroundShadow();}
		else {newColor=ColorHelper.getBackgroundDarkShadow();}
		setBackground(newColor);
		colorUnselected=newColor; //set this, so PhotoPanel will not set the default LightBackground when a photo is displayed
	}
	
	
	/**
	 * Zeigt Namen der Fotos im Label an
	 * F\u00fcge PhotoLabels ein je nach Anzahl der Fotos  (1,2,X)
	 */
	public void updatePhotoLabels() {
		// E.g. five photos show the first two names and "... (3)".
		if(photoCategory!=null && !photoCategory.getPhotos().isEmpty()){
			if(photoCategory.getPhotos().size()==1){
				photo1Label.setPhoto(photoCategory.getPhotos().get(0));
				photo2Label.setPhoto(null);
				photoXLabel.setText("");
			}else if(photoCategory.getPhotos().size()==2){
				photo1Label.setPhoto(photoCategory.getPhotos().get(0));
				photo2Label.setPhoto(photoCategory.getPhotos().get(1));
				photoXLabel.setText("");
			}else{
				photo1Label.setPhoto(photoCategory.getPhotos().get(0));
				photo2Label.setPhoto(photoCategory.getPhotos().get(1));
				photoXLabel.setText("... ("+(photoCategory.getPhotos().size()-2)+")");
			}
		}else{
			photo1Label.setPhoto(null);
			photo2Label.setPhoto(null);
			photoXLabel.setText("");
		}
		
		//also Mouse tooltip
		if (photoCategory!=null){
			StringBuilder sb=new StringBuilder();
			for (int i=0;i<photoCategory.getPhotos().size();i++){
				sb.append(photoCategory.getPhotos().get(i).getName());
				if(i!= (photoCategory.getPhotos().size()-1)){
					sb.append(", ");
				}
			}
			// Lists all photo names, e.g. "Name: a, b, c".
			this.setToolTipText(this.getValidationDisplayName() + ": " + sb.toString()); //always translate category itself
		}else{
			this.setToolTipText(null);
		}
		
	}
	
	public  void addPhoto(Photo photo) {
		// Ignored while not editable. setEditable affects only this method.
		if(!editable){return;}

		// Each photo is kept once. Adding moves it out of the main viewer before validation and
		// redraw.
		if(photoCategory==null || !photoCategory.getPhotos().contains(photo)){
			photoCategory.getPhotos().add(photo);
			mainViewer.removePhoto(photo);
			//validation System informieren
			getValidator().validateContent();
			updateView();
		}
	}
	public void updateView() {
		updatePhotoLabels();
		updateLook();
	}
	/**
	 * Unlike addPhoto, this checks neither editable nor removes photos from mainViewer. It
	 * validates once if at least one photo was new.
	 */
	public  void addPhotos(List<Photo> photos) {
		int added=0;
		for (Photo photo : photos) {
			if(!photoCategory.getPhotos().contains(photo)){
				added++;
				photoCategory.addPhoto(photo);}
		}
		if (added > 0) {getValidator().validateContent();updateView();}
	}
	
	public Photo removePhoto(Photo photo) {
		// A removed photo goes back to the main viewer. Returns null when the photo was not in
		// this category.
		if(photoCategory.getPhotos().contains(photo)){
			photoCategory.removePhoto(photo);
			//validation System informieren
			getValidator().validateContent();
			updateView();
			mainViewer.addPhoto(photo);
			return photo;
		}
		return null;
	}
	
	public Photo getCurrentPhoto() {
		//leeres null, da nicht m\u00f6glich retour zur Hauptansicht zu kommen...
		return null;
	}
	
	/**
	 * Replaces category with a new one
	 */
	public void setVal(Object val){
		// val must be a PhotoCategory or null. Only a real change acts: old photos return to
		// mainViewer, and the new category's photos leave it.
		PhotoCategory neu = (PhotoCategory)val;
		PhotoCategory old = photoCategory;
		if( (old==null && neu!=null) // beides nicht gleich
				|| (old!=null && neu==null) 
				|| (old!=null && !old.equals(neu))){
			photoCategory=neu;
			if (old!=null){
				for (Photo photo : old.getPhotos()) {
					mainViewer.addPhoto(photo);
				}
			}
			if (neu!=null){
				for (Photo photo : neu.getPhotos()) {
					mainViewer.removePhoto(photo);
				}
			}
			updateView();
		}
	}
	
	public PhotoCategory getVal(){
		return photoCategory;
	}
	

	@Override
	public Set<IDABean> saveToBeans() {
		// Interface implementation not needed, since this ValEditor is used only as Component in validation system of main Panel
		return null;
	}

	@Override
	public boolean checkLeaveOk() {
		// Interface implementation not needed, since this ValEditor is used only as Component in validation system of main Panel
		return true;
	}

	@Override
	public void setEditable(boolean b) {
		this.editable  = b;
	}

}
