/*
 * Holds one runnable entity's name, a modified flag and its user code as mutable state that the
 * setters overwrite and the getters return, with the user code kept in a single reused buffer.
 */
package lorlara.tresos.rte2.contractphase.merge.tags;

public class RunnableEntityTag implements IRunnableEntityTag {
  
  private String m_runnableEntityName = null;
  private boolean m_modified = false;
  private final StringBuilder m_userCode = new StringBuilder();
  
  @Override
  public void setRunnableEntityName(final String runnableEntityName) {
    m_runnableEntityName = runnableEntityName;
  }
  
  @Override
  public String getRunnableEntityName() {
    return m_runnableEntityName;
  }
  
  @Override
  public boolean isModified() {
    return m_modified;
  }
  
  @Override
  public void setModified(final boolean modified) {
    m_modified = modified;
  }
  
  @Override
  public String getUserCode() {
    return m_userCode.toString();
  }
  
  @Override
  public void setUserCode(final String userCode) {
    // Emptying the buffer first makes the new text replace the old one rather than extend it. A
    // null argument is appended as the four characters null.
    m_userCode.delete(0, m_userCode.length());
    m_userCode.append(userCode);
  }
  
}
