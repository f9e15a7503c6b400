// Stand-in for the host class snownee.jade.api.ui.IElement, not the real one.
package snownee.jade.api.ui;

public interface IElement {
    // Plain text of what the element shows, so a run can read a tooltip.
    String getMessage();
}
