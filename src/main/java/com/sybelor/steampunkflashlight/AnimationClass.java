/*
 * Rotates three image views together through ObjectAnimator on the "rotation" property, turning
 * them up to 360 degrees when switched on and back to 0 when switched off. Each rotateAnimation
 * call stops the running animators and reads their last animated angle as the new start. It then
 * builds and starts fresh animators whose duration scales with the angle still to cover. A call
 * can therefore interrupt the previous one midway, and the gears go on from where they stopped.
 */
package com.sybelor.steampunkflashlight;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.widget.ImageView;

public class AnimationClass {
    Activity activity;
    //tuercas
    ImageView tuerca1, tuerca2, tuerca3;
    /**
     * Replaced by new instances on every rotateAnimation call. The old ones are only cancelled,
     * never reused.
     */
    ObjectAnimator tuerca1_animation, tuerca2_animation, tuerca3_animation;
    //valores tuercas rotacion animacion
    float tuerca1_toDegrees, tuerca1_fromDegrees;//valor main
    float tuerca2_toDegrees, tuerca2_fromDegrees;//pequeño
    float tuerca3_toDegrees, tuerca3_fromDegrees;//grande

    /**
     * The from/to fields still hold their default 0 here, so each initial animator spans 0 to 0
     * over 2000 ms. They are not started here. They only give the first rotateAnimation call an
     * animator it can cancel and read.
     */
    public AnimationClass(Activity activity, ImageView tuerca1, ImageView tuerca2, ImageView tuerca3) {
        this.activity = activity;
        this.tuerca1 = tuerca1;
        this.tuerca2 = tuerca2;
        this.tuerca3 = tuerca3;

        //se inicializan las animaciones de las tuercas
        tuerca1_animation = initAnimation(tuerca1,2000, tuerca1_fromDegrees, tuerca1_toDegrees);
        tuerca2_animation = initAnimation(tuerca2,2000, tuerca2_fromDegrees, tuerca2_toDegrees);
        tuerca3_animation = initAnimation(tuerca3,2000, tuerca3_fromDegrees, tuerca3_toDegrees);
    }

    /**
     * Cancelling before reading matters: it freezes each animator, so the value read next is the
     * angle where it stopped.
     */
    public void rotateAnimation(boolean encender) {
        //parar la animacion
        if (tuerca1_animation.isRunning()){
            tuerca1_animation.cancel();
        }
        if (tuerca2_animation.isRunning()){
            tuerca2_animation.cancel();
        }
        if (tuerca3_animation.isRunning()){
            tuerca3_animation.cancel();
        }

        //obtener la ultima posicion animada
        tuerca1_fromDegrees = (Float) tuerca1_animation.getAnimatedValue();
        // The last animated angle becomes the new start, so the rotation resumes from the current
        // position instead of jumping back to 0 or 360.
        tuerca2_fromDegrees = (Float) tuerca2_animation.getAnimatedValue();
        tuerca3_fromDegrees = (Float) tuerca3_animation.getAnimatedValue();

        float tuerca1_duracion_animacion;
        float tuerca2_duracion_animacion;
        float tuerca3_duracion_animacion;


        // Example: switched on with the gear at 120 degrees, it turns 240 degrees, and 5 ms per
        // degree gives 1200 ms. Switched off from 120 degrees, it turns back 120 degrees in 600
        // ms.
        if (encender){
            //Animación de Encendido
            tuerca1_toDegrees = 360f;
            tuerca2_toDegrees = 360f;
            tuerca3_toDegrees = 360f;
            //calcular la rotacion en grados de la animacion
            tuerca1_duracion_animacion = tuerca1_toDegrees - tuerca1_fromDegrees;
            tuerca2_duracion_animacion = tuerca2_toDegrees - tuerca2_fromDegrees;
            tuerca3_duracion_animacion = tuerca3_toDegrees - tuerca3_fromDegrees;
        }else {
            //Animación de Apagado
            tuerca1_toDegrees = 0.0f;
            tuerca2_toDegrees = 0.0f;
            tuerca3_toDegrees = 0.0f;
            //calcular la rotacion en grados de la animacion
            tuerca1_duracion_animacion = tuerca1_fromDegrees - tuerca1_toDegrees;
            tuerca2_duracion_animacion = tuerca2_fromDegrees - tuerca2_toDegrees;
            tuerca3_duracion_animacion = tuerca3_fromDegrees - tuerca3_toDegrees;
        }
        //en milisegundos, 5 ms por grado
        long tuerca1_duracion_animacion_grande = 5L* (long) tuerca1_duracion_animacion;
        // The (long) cast drops any fraction before scaling, so 240.7 degrees becomes 240 and
        // gives 1200 ms.
        long tuerca2_duracion_animacion_grande = 5L* (long) tuerca2_duracion_animacion;
        long tuerca3_duracion_animacion_grande = 5L* (long) tuerca3_duracion_animacion;

        //configurar la animación de las tuercas main = tuerca1
        tuerca1_animation = initAnimation(tuerca1, tuerca1_duracion_animacion_grande, tuerca1_fromDegrees, tuerca1_toDegrees);
        tuerca2_animation = initAnimation(tuerca2, tuerca2_duracion_animacion_grande, tuerca2_fromDegrees, tuerca2_toDegrees);
        tuerca3_animation = initAnimation(tuerca3, tuerca3_duracion_animacion_grande, tuerca3_fromDegrees, tuerca3_toDegrees);

        //iniciar la animación
        tuerca1_animation.start();
        tuerca2_animation.start();
        tuerca3_animation.start();
    }

    /**
     * Only builds and configures the animator. The caller decides when to start it.
     */
    public ObjectAnimator initAnimation(ImageView tuerca, long duracion, float from, float to) {
        ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(tuerca,"rotation",from,to);
        rotateAnimation.setDuration(duracion);
        return rotateAnimation;
    }
}
