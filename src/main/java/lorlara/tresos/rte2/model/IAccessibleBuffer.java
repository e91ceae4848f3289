/*
 * Buffers expose a get and set accessibility level taken from four enum values.
 */
package lorlara.tresos.rte2.model;

public interface IAccessibleBuffer {
	
		enum Accessibility
		{
			Local,
			IntraPartition,
			InterPartition,
			Measurement			
		}
		
		Accessibility getAccessibility();
		void setAccessibility(Accessibility accessibility);
					
}
