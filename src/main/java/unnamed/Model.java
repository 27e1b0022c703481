package unnamed;

import java.io.Serializable;

/**
 * Model interface
 */
public interface Model extends Serializable {

	// Markup interface
	
}
