/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

/** AUTOSAR BswInterruptEntity (ARXML element BSW-INTERRUPT-ENTITY). */
public interface IBswInterruptEntity extends IBswModuleEntity {
}
