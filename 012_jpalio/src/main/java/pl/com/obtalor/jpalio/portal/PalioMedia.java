/*
 * Holds one multimedia element of a folder: its mime type id and resolved mime type, file name,
 * update time, size, checksum flag and raw content bytes, on top of the common folder element
 * fields set by the superclass. Every setter is package-private, so only code in this package
 * changes a media object after construction. copy lets an existing instance take on the state of
 * another media object in place, which keeps the same object reference valid for its holders.
 */
package pl.com.obtalor.jpalio.portal;

import java.io.Serializable;
import java.util.Date;

public class PalioMedia extends PalioFolderElement implements Serializable
{

  private static final long serialVersionUID = 8939887241009921109L;

  private Long mimeTypeId;
  private String fileName;
  private Date lastUpdated;
  private Long docSize;
  private boolean noChecksum;
  private byte[] content;

  /**
   * Transient, so default serialization drops it and it is null after deserialization; mimeTypeId
   * is kept and still refers to the type.
   */
  private transient PalioMimeType mimeType;

  public PalioMedia(Long id, Long folderId, String code, String name, String description, Long mimeTypeId, String fileName, Date lastUpdated, Long docSize, boolean noChecksum, byte[] content)
  {
    super(id, folderId, code, name, description);
    this.mimeTypeId = mimeTypeId;
    this.fileName = fileName;
    this.lastUpdated = lastUpdated;
    this.docSize = docSize;
    this.noChecksum = noChecksum;
    this.content = content;
  }

  public boolean isNoChecksum()
  {
    return noChecksum;
  }

  void setNoChecksum(boolean noChecksum)
  {
    this.noChecksum = noChecksum;
  }

  public byte[] getContent()
  {
    return content;
  }

  void setContent(byte[] content)
  {
    this.content = content;
  }

  public Long getMimeTypeId()
  {
    return mimeTypeId;
  }

  void setMimeTypeId(Long mimeTypeId)
  {
    this.mimeTypeId = mimeTypeId;
  }

  public String getFileName()
  {
    return fileName;
  }

  void setFileName(String fileName)
  {
    this.fileName = fileName;
  }

  public Date getLastUpdated()
  {
    return lastUpdated;
  }

  void setLastUpdated(Date lastUpdated)
  {
    this.lastUpdated = lastUpdated;
  }

  public Long getDocSize()
  {
    return docSize;
  }

  void setDocSize(Long docSize)
  {
    this.docSize = docSize;
  }

  public PalioMimeType getMimeType()
  {
    return mimeType;
  }

  void setMimeType(PalioMimeType mimeType)
  {
    this.mimeType = mimeType;
  }

  @Override
  public String getMessageName()
  {
    // Builds on the base presentation name, so an element presented as X yields "multimedia object
    // X".
    return "multimedia object " + getPresentationName();
  }

  @Override
  void copy(PalioElement<Long> copy)
  {
    // The argument is cast to PalioMedia after super.copy runs, so another element type throws
    // ClassCastException with the base fields already overwritten.
    super.copy(copy);
    this.mimeTypeId = ((PalioMedia) copy).mimeTypeId;
    this.mimeType = ((PalioMedia) copy).mimeType;
    this.fileName = ((PalioMedia) copy).fileName;
    this.lastUpdated = ((PalioMedia) copy).lastUpdated;
    this.docSize = ((PalioMedia) copy).docSize;
    this.noChecksum = ((PalioMedia) copy).noChecksum;
    // Copies the array reference, so both objects share the same content bytes afterwards.
    this.content = ((PalioMedia) copy).content;
  }
}
