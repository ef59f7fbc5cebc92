package volumn.speaker.util;

import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A simple injecter.
 * Will inject layout widgets (given their field names) into the target object,
 * and bind methods annotated with {@link ViewOnClickListener} as click listeners.
 */
public class AutoInjecter{
	
	public interface ViewFinder {
		public <T extends View> T findViewById(int resId);
		public View findViewByName(String viewIdName);
	}
	
	/**
	 * Will automatically assign widgets to developer's activity. Given the widget's name.
	 * 
	 * @param injectedObject : the target object
	 * @param baseClass : the estimated base class. This method will handle the fields and methods declared in the target object's class
	 *                    and its superclasses, stopping before this base class.
	 * @param viewFinder : tells how view can be found.
	 */
	public void inject(final Object injectedObject, Class<?> baseClass,
			ViewFinder viewFinder) {
		Class<?> clazz = injectedObject.getClass();
		
		// Walks up from the runtime class until it equals baseClass; if baseClass is not an
		// ancestor, getSuperclass eventually returns null and equals throws.
		while(!baseClass.equals(clazz)) {
			for(Field field : clazz.getDeclaredFields()) {
				field.setAccessible(true);
				// Field names must match layout names; a lookup or set failure only prints a
				// trace, so the field keeps its prior value.
				if(View.class.isAssignableFrom(field.getType())){
					try {
						field.set(injectedObject, viewFinder.findViewByName(field.getName()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			}
			
			// Annotated methods must take exactly one View parameter, or invoke fails at click
			// time and is only logged.
			for(final Method method : clazz.getDeclaredMethods()) {
				method.setAccessible(true);
				for(Annotation a : method.getAnnotations()) {
					if( a instanceof ViewOnClickListener) {
						ViewOnClickListener viewOnClickListener = (ViewOnClickListener)a;
						int viewResId = viewOnClickListener.value();
						// A resource id with no view yields null here and throws, aborting the
						// rest of the injection.
						viewFinder.findViewById(viewResId).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								System.out.println("==============");
								try {
									method.invoke(injectedObject, v);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}

			}
			
			clazz = clazz.getSuperclass();
		}
		
	}
	
	/**
	 * auto bind to view's onclick listener.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface ViewOnClickListener{
		int value();
	}

	
}
