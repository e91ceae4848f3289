package lorlara.tresos.rte2.contractphase.merge.tags;

/**
 * The section of one runnable entity in a component template, between its
 * "TAG BEGIN_RUNNABLE &lt;name&gt; MODIFIED=..." and "TAG END_RUNNABLE &lt;name&gt;" comments.
 */
public interface IRunnableEntityTag {

  void setRunnableEntityName(String runnableEntityName);

  /**
   * The entry point name of the runnable the section belongs to.
   */
  String getRunnableEntityName();

  /**
   * True when the user marked the section MODIFIED=TRUE, so its code must be kept.
   */
  boolean isModified();

  void setModified(boolean modified);

  /**
   * The text between the begin and the end tag.
   */
  String getUserCode();

  /**
   * The parser sets it without the memory section start and stop and without the last line break.
   */
  void setUserCode(String userCode);
}
