/*
 * Extends the portal structure data with the ids of elements deleted, kept per element kind, plus
 * the user name and commit time of the change. Ids are kept in sorted sets, and page-privilege
 * pairs in a hash set. importStructure merges another delta into this one, so that an element
 * present in the source is no longer counted as deleted unless the source also deletes it.
 */
package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Class represents struncture that can store changes
 * in portal structure. 
 *
 */
public class PortalStructureDeltaData extends PortalStructureData implements Serializable {
	private static final long serialVersionUID = -8503166983099253437L;
	
	private final Set<Long> deletedFolders=new TreeSet<Long>();
	private final Set<Long> deletedObjects=new TreeSet<Long>();
	private final Set<Long> deletedMedia=new TreeSet<Long>();
	private final Set<Long> deletedPages=new TreeSet<Long>();
	private final Set<Long> deletedMimeTypes=new TreeSet<Long>();
	private final Set<String> deletedGlobalParams=new TreeSet<String>();
	private final Set<Long> deletedPrivs=new TreeSet<Long>();
	
	/**
	 * As a HashSet, duplicates are detected through PalioPagePriv's equals and hashCode.
	 */
	private final Set<PalioPagePriv> deletedPagesPrivs=new HashSet<PalioPagePriv>();
	
	/**
	 * The second constructor stores this apart from the version it hands to the superclass.
	 */
	private long sinceVersion;
	private String userName;
	private Date transactionTime;
	
	
	/**
	 * Both the version and sinceVersion start at Long.MIN_VALUE.
	 */
	public PortalStructureDeltaData() {
		super(Long.MIN_VALUE);
		sinceVersion=Long.MIN_VALUE;
	}
	
	public PortalStructureDeltaData( long since, long version ) {
		super(version);
		sinceVersion=since;
	}

	
	public long getSinceVersion() {
		return sinceVersion;
	}
	
	public void setSinceVersion(long since) {
		sinceVersion=since;
	}
	
	/**
	 * The getters return the live sets, so callers record deletions by adding to them directly.
	 */
	public Set<Long> getDeletedFolders() {
		return deletedFolders;
	}
	
	public Set<Long> getDeletedObjects() {
		return deletedObjects;
	}

	public Set<Long> getDeletedMedia() {
		return deletedMedia;
	}

	public Set<Long> getDeletedPages() {
		return deletedPages;
	}

	public Set<Long> getDeletedMimeTypes() {
		return deletedMimeTypes;
	}

	public Set<String> getDeletedGlobalParams() {
		return deletedGlobalParams;
	}
	

	public Set<PalioPagePriv> getDeletedPagesPrivs() {
		return deletedPagesPrivs;
	}
	
	public Set<Long> getDeletedPrivs() {
		return deletedPrivs;
	}

	
	@Override
	public void importStructure(PortalStructureDeltaData source, boolean skipLarge) {
		super.importStructure(source, skipLarge);
		
		for ( PalioFolder folder: source.getFolders().values() ) {
			getDeletedFolders().remove(folder.getId());
		}
		for ( PalioObject object: source.getObjects().values() ) {
			getDeletedObjects().remove(object.getId());
		}
		for ( PalioMimeType mime: source.getMimeTypes().values() ) {
			getDeletedMimeTypes().remove(mime.getId());
		}
		for ( PalioGlobalParam param: source.getGlobalParams().values() ) {
			getDeletedGlobalParams().remove(param.getId());
		}
		for ( PalioMedia media: source.getMedia().values() ) {
			getDeletedMedia().remove(media.getId());
		}
		for ( PalioPage page: source.getPages().values() ) {
			getDeletedPages().remove(page.getId());
		}
		for ( PalioPriv priv: source.getPrivs().values() ) {
			getDeletedPrivs().remove(priv.getId());
		}
		// The pairs the source defines cancel earlier deletions of the same pairs.
		getDeletedPagesPrivs().removeAll(source.getPagesPrivs());
		
		// The source's deletions are added after the removals above, so they win.
		getDeletedPagesPrivs().addAll(source.getDeletedPagesPrivs());
		for ( Long id: source.getDeletedPrivs() ) {
			getDeletedPrivs().add(id);
		}
		for ( Long id: source.getDeletedPages() ) {
			getDeletedPages().add(id);
		}
		for ( Long id: source.getDeletedMedia() ) {
			getDeletedMedia().add(id);
		}
		for ( String id: source.getDeletedGlobalParams() ) {
			getDeletedGlobalParams().add(id);
		}
		for ( Long id: source.getDeletedMimeTypes() ) {
			getDeletedMimeTypes().add(id);
		}
		for ( Long id: source.getDeletedObjects() ) {
			getDeletedObjects().add(id);
		}
		for ( Long id: source.getDeletedFolders() ) {
			getDeletedFolders().add(id);
		}
		
	}
	
	
	/**
	 * @return Returns user name.
	 */
	public String getUserName() {
		return userName;
	}
	
	/**
	 * Sets user name.
	 * @param userName user name
	 */
	public void setUserName(String userName) {
		this.userName=userName;
	}
	
	/**
	 * @return Returns tranaction commit time.
	 */
	public Date getTransactionTime() {
		return transactionTime;
	}
	
	/**
	 * Sets transaction commit time.
	 * @param transactionTime time
	 */
	public void setTransactionTime(Date transactionTime) {
		this.transactionTime=transactionTime;
	}

}
